/*
 * Download progress dialog with a message, a progress bar and a cancel button. createDialog builds
 * it and stores it in a static field. setMessage, setbutton and the progress methods all act on
 * that stored instance, so the latest createDialog call replaces the dialog they affect. setbutton
 * must run before DisplayProgress, SetProgressBarNum or CancleProgress, because it is the method
 * that finds the progress bar.
 */
package com.pelnelio.oohaction;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnelio.oohaction.net.HttpGetAndPostNet;

public class MyProgressDialog extends Dialog {

	private static Button m_cancle_button;
	private static ProgressBar pro2 ;
	private Context mcontext = null;
	private static MyProgressDialog customProgressDialog = null;

	private TextView tvMsg;

	public MyProgressDialog(Context context) {
		super(context, R.style.FullHeightDialog);

	}

	public static MyProgressDialog createDialog(Context context) {
		customProgressDialog = new MyProgressDialog(context);
		customProgressDialog.setContentView(R.layout.progressdialog);
		customProgressDialog.setTitile("正在下载软件包");
		
		// Width is set in pixels through the window's layout attributes.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.getWindow().getAttributes().width = 300;

		// Every key is consumed, Back included, so the dialog closes only through its cancel
		// button or from code.
		customProgressDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						return true;
					}
				});

		return customProgressDialog;

	}

	public MyProgressDialog setTitile(String strTitle) {

		return customProgressDialog;

	}

	public MyProgressDialog setMessage(String strMessage) {
		// The text view is looked up once and cached; if the layout has no such view, the message
		// is ignored.
		if (tvMsg == null)
			tvMsg = (TextView) customProgressDialog
					.findViewById(R.id.progresstext);

		if (tvMsg != null)
			tvMsg.setText(strMessage);

		return customProgressDialog;

	}

	public void SetProgressBarNum(int num) {
	
		pro2.setProgress(num);
		
	}

	public void DisplayProgress() {
		
		pro2.setVisibility(View.VISIBLE);
		pro2.setProgress(0);
		
		
		
	}
	public void CancleProgress(){
		pro2.setProgress(0);
		pro2.setVisibility(View.INVISIBLE);
	}
	public void setbutton() {
		pro2 = 
		(ProgressBar) customProgressDialog.findViewById(R.id.progressBar);	
		if (pro2 != null)
		{
			pro2.setProgress(0);
		}
	
		// 给Button添加单击事件
		m_cancle_button = (Button) customProgressDialog
				.findViewById(R.id.progress_button);
		if (m_cancle_button != null)
		{
			
			// Cancel first calls HttpGetAndPostNet.stop() and then dismisses the stored dialog.
			m_cancle_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HttpGetAndPostNet.stop();
					customProgressDialog.dismiss();

				}
			});
		}
	}//end setbt
}
