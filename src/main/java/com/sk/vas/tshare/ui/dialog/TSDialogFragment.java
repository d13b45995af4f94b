/*
 * Builds a general confirm dialog from settings that showDialog stores in static fields just
 * before it creates and shows a bare instance under the caller's tag. onCreate reads the
 * cancelable flag, and onCreateView reads the title, the String or Spanned message, the button
 * labels and the listeners. So each dialog shows whatever the latest showDialog call stored when
 * its view is built. The negative button only appears when it has a listener. The tag
 * "dialog_cfork_confirm_tizen" also adds a checkbox that saves a skip setting, and close dismisses
 * any dialog by its tag.
 */
package com.sk.vas.tshare.ui.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galtanor.android.skeleton.app.GaltanorActivity;
import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.R;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.util.LogUtil;

public class TSDialogFragment extends DialogFragment {

    private static LogTag TAG =  new LogTag("com.sk.vas.tshare.ui.dialog.TSDialogFragment", "TSDialogFragment", Thread.currentThread());

    private static AppCompatEditText mdn_input;
    private static AppCompatEditText pwd_input;
    private static LinearLayout input_layout;

    /**
     * Shared by all instances; the checkbox listener later uses this activity for its application
     * context.
     */
    private static GaltanorActivity mActivity;
    private static String tag;
    private static String title;
    private static String message;
    private static boolean isHtmlMessage;
    private static Spanned spannedMessage;
    private static String label_btn_positive;
    private static String label_btn_negative;
    private static View.OnClickListener positiveClickListner = null;
    private static View.OnClickListener negativeClickListner = null;
    private static boolean cancelable;

    private static int clickCount = 0;

    private static TSDialogFragment newInstance() {
        TSDialogFragment fragment = new TSDialogFragment();
        return fragment;
    }
    /**
     * Dismisses only when a fragment with that tag is attached; otherwise it just logs the miss.
     */
    public static void close(FragmentManager manager,String tag) {
        LogUtil.d(TAG,"[DEV][TSDialogFragment] :  close() : " +tag);
        Fragment prev = manager.findFragmentByTag(tag);
        if(prev != null) {
            LogUtil.d(TAG,"[DEV][TSDialogFragment] :  close() : 창닫기 : "+tag);
            DialogFragment confirm = (DialogFragment) prev;
            confirm.dismiss();
        }else {
            LogUtil.d(TAG,"[DEV][TSDialogFragment] :  창닫기 실패 : fragment = null"+tag);
        }
    }
    /**
     * isHtml is unboxed into a primitive, so a null value throws before anything is shown. content
     * must be a Spanned, a String or null.
     */
    public static TSDialogFragment showDialog(GaltanorActivity mActivity, FragmentManager manager, String tag, String title, Boolean isHtml, Object content, String label_btn_positive, View.OnClickListener positiveClickListner, String label_btn_negative, View.OnClickListener negativeClickListner, boolean cancelable) {
        if (!mActivity.isFinishing() && !mActivity.isDestroyed() && !mActivity.isChangingConfigurations() && (mActivity.isForground)) {
            TSDialogFragment.mActivity = mActivity;
            TSDialogFragment.title = title;
            TSDialogFragment.tag = tag;
            TSDialogFragment.isHtmlMessage = isHtml;
            // Only one message field stays set: a Spanned fills spannedMessage, anything else is
            // cast to String. null content leaves both fields null, so onCreateView hides the
            // message area.
            if(content instanceof Spanned) {
                TSDialogFragment.message = null;
                TSDialogFragment.spannedMessage = (Spanned)content;
                LogUtil.d(TAG, "[DEV][TSDialogFragment] :  spannedMessage");
            }else {
                TSDialogFragment.spannedMessage = null;
                TSDialogFragment.message = (String)content;
                LogUtil.d(TAG, "[DEV][TSDialogFragment] :  message");
            }
            TSDialogFragment.label_btn_positive = label_btn_positive;
            TSDialogFragment.positiveClickListner = positiveClickListner;
            TSDialogFragment.label_btn_negative = label_btn_negative;
            TSDialogFragment.negativeClickListner = negativeClickListner;
            TSDialogFragment.cancelable = cancelable;

            TSDialogFragment alert = TSDialogFragment.newInstance();
            try
            {
                // The style set here is set again in onCreate with the same values.
                alert.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                if(manager != null) {
                    // Flushing pending transactions first lets an earlier queued show or close,
                    // such as one for the same tag, finish before this dialog is added.
                    manager.executePendingTransactions();
                }
                alert.show(manager, tag);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return alert;
        }
        else {
            return null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Uses the flag from the latest showDialog, so back and outside touches follow that call.
        setCancelable(cancelable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.dialog_fragment, container, false);

        // get label
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // 타이틀 값 확인, 비어있으면 gone 으로 화면 정리
        if(TextUtils.isEmpty(title)) {
            // GONE removes the empty title from the layout instead of leaving a blank line.
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }

        Button negative = (Button) view.findViewById(R.id.btn_negative);
        Button positive = (Button) view.findViewById(R.id.btn_positive);

        // set description
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setTypeface(Typeface.DEFAULT);
        // A String message wins over a Spanned one; with neither, the whole scroll container is
        // hidden rather than an empty text view.
        if(message != null){
            tv_message.setText(message);
        }else if(spannedMessage != null){
            tv_message.setText(spannedMessage);
        }else{
            View scrollView = view.findViewById(R.id.sv_message);
            scrollView.setVisibility(View.GONE);
        }

        // hide negative button
        if (negativeClickListner == null) {
            // With the negative button gone, the positive button's left margin is cleared so it is
            // not offset; the cast failing on a non-LinearLayout parent is caught and printed.
            negative.setVisibility(View.GONE);
            try {
                LinearLayout.LayoutParams postiveLayoutParams = (LinearLayout.LayoutParams) positive.getLayoutParams();
                postiveLayoutParams.leftMargin = 0; // leftMargin 을 0으로 세팅
                positive.setLayoutParams(postiveLayoutParams); // layout 갱신
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            negative.setVisibility(View.VISIBLE);
            // set label
            negative.setText(label_btn_negative);
            // set negative button
            negative.setOnClickListener(negativeClickListner);
            LogUtil.d(TAG,"[DEV][TSDialogFragment] :  sv_message 5");
        }

        // Only the Tizen confirm dialog shows the checkbox. Each click saves its current checked
        // state as the update popup skip setting, and failures are logged rather than thrown.
        if("dialog_cfork_confirm_tizen".equals(tag)){
            try {
                final CheckBox chkBtn = (CheckBox)view.findViewById(R.id.chk_btn);
                chkBtn.setVisibility(View.VISIBLE);
                LinearLayout chkLayout = (LinearLayout)view.findViewById(R.id.chk_btn_layout);
                chkLayout.setVisibility(View.VISIBLE);
                chkBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        try {
                            TshareSettings.setUpdatePopupSkip(mActivity.getApplicationContext(), chkBtn.isChecked());
                            LogUtil.d(TAG,"[DEV][TSDialogFragment] :  체크 박스 클릭");
                        }catch (Exception e){
                            LogUtil.d(TAG,"[DEV][TSDialogFragment] :  체크 박스 클릭 error : "+e.getMessage());
                        }
                    }
                });
            }catch (Exception e){

            }
        }else if("dialog_watch_auth_info".equals(tag)){
       //nothing to do
        }

        // set label
        positive.setText(label_btn_positive);
        // set positive button
        positive.setOnClickListener(positiveClickListner);

        // The positive label and listener are applied on every path, whatever happened to the
        // negative button.
        return view;
    }
}
