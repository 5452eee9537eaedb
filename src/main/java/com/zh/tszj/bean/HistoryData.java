/*
 * Pairs a keyword with an integer type; the two-argument constructor sets both.
 */
package com.zh.tszj.bean;

public class HistoryData {
    public HistoryData() {
    }
    public HistoryData(String keyWord, int type) {
        this.keyWord = keyWord;
        this.type = type;
    }

    public String keyWord;

    public int type;
}
