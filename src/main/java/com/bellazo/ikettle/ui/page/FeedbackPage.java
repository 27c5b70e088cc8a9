/*
 * Collects feedback text and a contact string and posts them to the feedback REST endpoint. The
 * contact is kept in AppSetting under "FeedbackContact", so the field is filled in the next time
 * the page opens. submit checks the text length before building a FeedbackRequest. A successful
 * post shows the Ts_FeedBack toast and closes the page, and a failed one shows the error message.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellazo.common.api.ToastApi;
import com.bellazo.common.rest.RestHelper;
import com.bellazo.common.rest.json.FeedbackRequest;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.AppSetting;
import com.bellazo.ikettle.AppTextMsg;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.RestUrl;
import com.bellazo.ikettle.ui.BasePage;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class FeedbackPage extends BasePage {

    /**
     * Longest accepted text in characters: 1000 characters are sent, 1001 are rejected.
     */
    static final int MAX_LENGTH = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_feedback, null);

        final EditText txtContent = (EditText) view.findViewById(R.id.txtContent);
        final EditText txtContact = (EditText) view.findViewById(R.id.txtContact);

        // With nothing stored the field is set to null, which shows as empty.
        txtContact.setText(AppSetting.getString("FeedbackContact", null));

        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = txtContent.getEditableText().toString();
                String contact = txtContact.getEditableText().toString();

                // Saved before validation, so the contact is remembered even when submit rejects
                // the text.
                AppSetting.setString("FeedbackContact", contact);

                submit(contact, text);
            }
        });

        return view;
    }

    private void submit(String contact, String text) {
        if (text == null || text.length() == 0) {
            // empty feedback
            ToastApi.showToast(getString(R.string.feedback_text_null));
        } else if (text.length() > MAX_LENGTH) {
            // feedback text too long
            ToastApi.showToast(getString(R.string.feedback_text_null));
        } else {
            String url = RestUrl.Url_Feedback;

            FeedbackRequest param = new FeedbackRequest();
            // The mac field carries AppConst.AID, not a device MAC.
            param.mac = AppConst.AID;
            param.phoneNumber = contact;
            param.info = text;

            try {
                RestHelper.post(url, param, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseBody) {
                        ToastApi.showToast(AppTextMsg.Ts_FeedBack);
                        // The page stays open until the server answers with success.
                        UIManager.getInstance().popBack();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String result, Throwable e) {
                        // On failure only the throwable's message is shown, and the page stays
                        // open so the text can be sent again.
                        String msg = e.getMessage();
                        ToastApi.showToast(msg);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown by the post call itself are only logged; the user sees no
                // toast.
                e.printStackTrace();
            }
        }
    }
}
