package com.zh.tszj;

import android.support.v4.content.FileProvider;

/**
 * Hands a downloaded update to the installer (authority com.zh.tszj.install.fileProvider).
 */
public class InstallFileProvider extends FileProvider {
}
