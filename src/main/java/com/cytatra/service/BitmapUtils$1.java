package com.cytatra.service;

import android.content.DialogInterface;

// 点击后关闭对话框
class BitmapUtils$1 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
