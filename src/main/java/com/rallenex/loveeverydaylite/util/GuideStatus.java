/*
 * Names three guide stages: just started, running and finished.
 */
package com.rallenex.loveeverydaylite.util;

public enum GuideStatus {
	JUSTSTARTED,
	RUNNING,
	FINISHED
}
