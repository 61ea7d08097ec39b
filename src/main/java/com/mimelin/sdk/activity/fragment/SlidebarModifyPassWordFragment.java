/*
 * Lets the user change their password: the old password, the new one and a repeat of the new one
 * are checked locally. If they pass, a call goes to AccountManager.checkCellphone with the session
 * id and a "token" argument, while a progress dialog that cannot be cancelled is shown. The
 * callback closes the dialog, and on success it shows a message and finishes the activity; on
 * failure it shows the message returned by the server.
 */
package com.mimelin.sdk.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.callback.Callback;
import com.mimelin.sdk.R;
import com.mimelin.sdk.activity.widget.PPSProgressDialog;

public class SlidebarModifyPassWordFragment extends BaseFragment implements View.OnClickListener {

	private TextView oldPwdTF;
	private TextView newPwdTF;
	private TextView againNewPwdTF;
	private Button okBtn;
    private PPSProgressDialog prgdialog;
    /**
     * Kept as a field so that the value checked in onClick is the one sent to the server.
     */
    private String newPassword;
	
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.sliderbar_mimelin_fragment_resetpassword, null);
		 return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		oldPwdTF = (TextView) rootView.findViewById(R.id.game_reset_input1_tf);
		newPwdTF = (TextView) rootView.findViewById(R.id.game_reset_input2_tf);
		againNewPwdTF = (TextView) rootView.findViewById(R.id.game_reset_input3_tf);
		okBtn =  (Button) rootView.findViewById(R.id.game_reset_ok_btn);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure, which shows its own toast.
		if(v==okBtn){
			String oldPwdString = oldPwdTF.getText().toString();
			newPassword = newPwdTF.getText().toString();
			String againPwdString = againNewPwdTF.getText().toString();
			if(oldPwdString==null||oldPwdString.equals("")){
				Toast.makeText(getActivity(), R.string.sliderbar_reset_pwd_pls_input_old, Toast.LENGTH_SHORT).show();
				return;
			}
			// The new password must be 8 to 20 characters long, inclusive. Example: 7 characters
			// is rejected, and 20 characters is accepted.
			if(newPassword.length()<8||newPassword.length()>20){
				Toast.makeText(getActivity(), R.string.sliderbar_resetpwd_tip1, Toast.LENGTH_SHORT).show();
				return;
			}
			if(newPassword.equals(againPwdString)==false){
				Toast.makeText(getActivity(), R.string.sliderbar_resetpwd_tip2, Toast.LENGTH_SHORT).show();
				return;
			}
			
			prgdialog = PPSProgressDialog.createDialog(getActivity(),R.layout.sliderbar_mimelin_progress_dialog);
            // The dialog cannot be dismissed by the back key or an outside touch, so only the
            // callback can close it.
            prgdialog.setCancelable(false);
            prgdialog.setCanceledOnTouchOutside(false);
            prgdialog.setMessage(getResources().getString(R.string.asking));
            prgdialog.show();
			
			String session = AccountManager.getInstance().getUserSession().getSessionId();
			
			// The fragment expects an arguments Bundle that holds a "token" entry.
			String token = getArguments().getString("token");
			
			AccountManager.getInstance().checkCellphone(getActivity(), session, oldPwdString,newPassword,token,new Callback<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					prgdialog.dismiss();
					Toast.makeText(getActivity(), R.string.sliderbar_pwd_modify_successful, Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}

				@Override
				public void onFailure(String message) {
					prgdialog.dismiss();
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
