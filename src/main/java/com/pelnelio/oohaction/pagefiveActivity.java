/*
 * Runs as a tab inside a parent activity. It reaches that activity through getParent for dialogs
 * and through the shared Variable.m_activity for navigation. Each onResume shows the stored user
 * name, or the guest string when the name has one character or fewer, so a name stored elsewhere
 * shows on return. The rows open user screens only when a name is present. Otherwise the main
 * screen's StartActivitys runs instead, except for help, which always goes to the main screen.
 * Back asks for confirmation before exiting.
 */
package com.pelnelio.oohaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnelio.oohaction.tools.Variable;

/**
 * User centre: the account name, the user's works, topics, activities and messages, and the help
 * guide.
 */
public class pagefiveActivity extends Activity implements View.OnClickListener {

	private TextView m_email;
	private RelativeLayout m_works_layout;
	private RelativeLayout m_talk_layout;
	private RelativeLayout m_action_layout;
	private RelativeLayout m_message_layout;
	private RelativeLayout m_help_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.user);
		
		m_email = (TextView) findViewById(R.id.user_email);
		
		m_works_layout = (RelativeLayout) findViewById(R.id.user_works_layout);
		m_works_layout.setOnClickListener(this);
		m_talk_layout = (RelativeLayout) findViewById(R.id.user_talk_layout);
		m_talk_layout.setOnClickListener(this);
		m_action_layout = (RelativeLayout) findViewById(R.id.user_action_layout);
		m_action_layout.setOnClickListener(this);
		m_message_layout = (RelativeLayout) findViewById(R.id.user_message_layout);
		m_message_layout.setOnClickListener(this);
		m_help_layout = (RelativeLayout) findViewById(R.id.user_help_layout);
		m_help_layout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onClick uses the same length test, so empty and single-character names are treated alike
		// in both places.
		if (Variable.user_name.length() > 1) {
			m_email.setText(Variable.user_name);
		} else {
			m_email.setText(getString(R.string.youke));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Help is checked first, so it works without a stored name.
		if (id == R.id.user_help_layout) {
			Variable.m_activity.Sartswitchview();
			return;
		}
		if (Variable.user_name.length() <= 1) {
			Variable.m_activity.StartActivitys();
			return;
		}
		// Any id other than works, talk or action falls to the message screen; the message row is
		// the only other row registered.
		Class<?> cls;
		if (id == R.id.user_works_layout) {
			cls = UserWorksActivity.class;
		} else if (id == R.id.user_talk_layout) {
			cls = UserTalkActivity.class;
		} else if (id == R.id.user_action_layout) {
			cls = UserActivatActivity.class;
		} else {
			cls = UserMessageActivity.class;
		}
		startActivity(new Intent(pagefiveActivity.this, cls));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the down event shows the dialog, so one press opens it once.
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			// getParent must be non-null, so this screen works only when a parent activity hosts
			// it.
			new AlertDialog.Builder(this.getParent())
			.setTitle("提示")
			.setMessage("是否要退出软件？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					// SetDatas on the main screen runs before this tab finishes.
					Variable.m_activity.SetDatas();
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();    
		}
		// Back is always consumed, even on key up, so the system never closes the screen by
		// itself. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	}
}
