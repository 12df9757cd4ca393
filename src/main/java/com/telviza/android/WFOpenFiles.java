package com.telviza.android;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Intents that open a local file in an app for its type. */
class WFOpenFiles {
	private static Intent view(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	static Intent getImageFileIntent(File file) {
		return view(file, "image/*");
	}

	static Intent getHtmlFileIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(file.toURI().toString()), "text/html");
		return intent;
	}

	static Intent getApkFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}

	static Intent getAudioFileIntent(File file) {
		return view(file, "audio/*");
	}

	static Intent getVideoFileIntent(File file) {
		return view(file, "video/*");
	}

	static Intent getTextFileIntent(File file) {
		return view(file, "text/plain");
	}

	static Intent getPdfFileIntent(File file) {
		return view(file, "application/pdf");
	}

	static Intent getWordFileIntent(File file) {
		return view(file, "application/msword");
	}

	static Intent getExcelFileIntent(File file) {
		return view(file, "application/vnd.ms-excel");
	}

	static Intent getPPTFileIntent(File file) {
		return view(file, "application/vnd.ms-powerpoint");
	}
}
