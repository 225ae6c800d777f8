/*
 * Test sink that turns each ad event into a short string, such as "progress:512", and keeps them
 * in the order received. Tests count or inspect these strings. When echo is true, each event is
 * also printed.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each ad event as a short line, and prints it too when echo is set.
 */
public class RecordingSink implements AdapterAdEventSink {
    /**
     * The list is synchronized, so callbacks from several threads can add events to it.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public boolean echo;

    /**
     * Adds to the list before printing, so a reader never sees a printed event missing from the
     * list.
     */
    private void record(String event) {
        events.add(event);
        if (echo) {
            System.out.println("  sink " + event);
        }
    }

    public int count(String event) {
        // Iterating a synchronized list needs its lock held, and frequency iterates. Matching is
        // exact, so count("progress") finds no "progress:512".
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    @Override
    public void onShow(View adView) {
        record("show");
    }

    @Override
    public void onClick(View view) {
        record("click");
    }

    @Override
    public void onRenderFailure(View adView, int code, String message) {
        // Only the code is kept. The message and view are dropped.
        record("renderFailure:" + code);
    }

    @Override
    public void onDownloadStart(long totalBytes, String appName, String fileName) {
        // Keyed by app name. A null name records "start:null".
        record("start:" + appName);
    }

    @Override
    public void onDownloadProgress(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
        // Records current bytes only. Two reports at 512 give count("progress:512") == 2.
        record("progress:" + currentBytes);
    }

    @Override
    public void onDownloadComplete(long apkSize, long totalBytes, String appName, String fileName) {
        // Records totalBytes, not apkSize.
        record("complete:" + totalBytes);
    }

    @Override
    public void onInstalled(long totalBytes, String appName, String fileName) {
        record("installed");
    }

    @Override
    public void onDownloadFailure(long apkSize, long totalBytes, long currentBytes, String appName, String fileName,
                                  int code, String message) {
        // Records only the bytes reached at failure. The error code and message are not kept.
        record("failure:" + currentBytes);
    }

    @Override
    public void onDownloadPause(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
        record("pause");
    }

    @Override
    public void onDownloadWindowConfirm() {
        record("confirmWindow");
    }

    @Override
    public void onVideoPrepared() {
        record("videoPrepared");
    }

    @Override
    public void onVideoStart() {
        record("videoStart");
    }

    @Override
    public void onVideoPause() {
        record("videoPause");
    }

    @Override
    public void onVideoResume() {
        record("videoResume");
    }

    @Override
    public void onVideoComplete(long duration) {
        // The duration is not recorded, so every completion produces the same string.
        record("videoComplete");
    }

    @Override
    public void onVideoFailure(int code, String message) {
        // Keeps the code and drops the message, as renderFailure does.
        record("videoFailure:" + code);
    }
}
