/*
 * Callbacks the aggregation host receives for a running ad: show and click, render failure,
 * download steps, and video playback. Every method has an empty default body, so an implementer
 * overrides only the events it cares about.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;

/**
 * Handed in by the aggregation host to receive a session's ad events. Every callback does
 * nothing unless the host overrides it.
 */
public interface AdapterAdEventSink {
    /**
     * A sink with every method left at its empty default. It can be passed wherever a sink is
     * required but the events should go nowhere.
     */
    AdapterAdEventSink NONE = new AdapterAdEventSink() {
    };

    default void onShow(View adView) {
    }

    default void onClick(View view) {
    }

    default void onRenderFailure(View adView, int code, String message) {
    }

    /**
     * The download callbacks pass the byte counts and app and file names as separate values, and
     * nothing here checks them.
     */
    default void onDownloadStart(long totalBytes, String appName, String fileName) {
    }

    default void onDownloadProgress(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
    }

    default void onDownloadComplete(long apkSize, long totalBytes, String appName, String fileName) {
    }

    default void onInstalled(long totalBytes, String appName, String fileName) {
    }

    default void onDownloadFailure(long apkSize, long totalBytes, long currentBytes, String appName, String fileName,
                                   int code, String message) {
    }

    default void onDownloadPause(long apkSize, long totalBytes, long currentBytes, String appName, String fileName) {
    }

    default void onDownloadWindowConfirm() {
    }

    /**
     * Video callbacks carry no view. Only completion reports a duration, and only failure reports
     * a code and message.
     */
    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoResume() {
    }

    default void onVideoComplete(long duration) {
    }

    default void onVideoFailure(int code, String message) {
    }
}
