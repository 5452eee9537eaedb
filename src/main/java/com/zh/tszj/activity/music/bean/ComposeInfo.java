/*
 * Mutable data holder with two path strings, an offset in seconds and a weight.
 */
package com.zh.tszj.activity.music.bean;

public class ComposeInfo {
    public String pcmPath;
    public String audioPath;
    public float offsetSeconds;
    public float weight;
}
