/*
 * Lets the user set a password-recovery question and answer, or check an answer against the ones
 * already stored, depending on intent extras. onCreate reads the stored question, decrypting it
 * with a cipher from SafeUtils, and reads the stored answer digest from files under the internal
 * storage path. In check mode it finishes at once if either value is missing. A correct answer
 * returns RESULT_OK with is_reset_password set. In set mode it saves the encrypted question and
 * the answer digest, and in the guide flow it then either returns RESULT_OK or opens
 * EncrytionFileBrowser.
 */
package com.oppo.safe.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.filemanager.R;
import com.oppo.filemanager.utils.Environment;
import com.oppo.filemanager.utils.Utils;
import com.oppo.safe.helper.EncryptionFileThumbLoadListener;
import com.oppo.safe.utils.SafeUtils;
import com.oppo.widget.OppoShortCutButton;

import javax.crypto.Cipher;

public class QuestionSetAndCheckActivity extends Activity {
    private static final String ANSWER_FILE_NAME = "answer";
    private static final String QUESTION_FILE_NAME = "question";
    private static final String TAG = "FindPasswordQuestion";
    /**
     * OK and CANCEL are compared with the clicked view's id, so the button widget must give its
     * two buttons these ids.
     */
    private static final int OK = 1;
    private static final int CANCEL = 2;

    /**
     * Intent extra keys read in onCreate; the third flag, is_need_result, uses a literal key.
     */
    public static final String IS_CHECK_MODE = "is_check_mode";
    public static final String IS_GUIDE = "is_guide";
    private TextView mTipView;
    private EditText mQuestionView;
    private EditText mAnswerView;
    private OppoShortCutButton mOppoShortCutButton;
    private boolean mIsCheckMode = false;
    private boolean mIsGuide = false;
    private boolean mIsNeedResult = false;
    private String mQuestion = null;
    /**
     * Held as stored, a digest and not plain text, and compared with the digest of the typed
     * answer.
     */
    private String mEncrypAnswer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mIsCheckMode = intent.getBooleanExtra(IS_CHECK_MODE, false);
        mIsGuide = intent.getBooleanExtra(IS_GUIDE, false);
        mIsNeedResult = intent.getBooleanExtra("is_need_result", false);
        setActionBar();
        setContentView(R.layout.find_requestion_layout);
        mQuestion = getQuestion();
        if (mQuestion != null) {
            mQuestion = SafeUtils.dencrypString(mQuestion, SafeUtils.initAESCipher(
                    EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.DECRYPT_MODE));
        }
        mEncrypAnswer = getAnswer();
        // finish() does not return from onCreate, so the views below are still set up before the
        // activity closes.
        if (mIsCheckMode && (mQuestion == null || mEncrypAnswer == null)) {
            Toast.makeText(this, R.string.safe_question_no_set, Toast.LENGTH_SHORT).show();
            finish();
        }
        mTipView = (TextView) findViewById(R.id.question_tips);
        mQuestionView = (EditText) findViewById(R.id.question_content);
        mAnswerView = (EditText) findViewById(R.id.answer_content);
        mOppoShortCutButton = (OppoShortCutButton) findViewById(R.id.buttons);
        initTextView();
        initEditText();
        initOppoShortCutButton();
    }

    private void setActionBar() {
        final ActionBar actionBar = getActionBar();
        if (mIsCheckMode) {
            actionBar.setTitle(R.string.check_safe_question_title);
        }
        Utils.setActionBar(actionBar);
    }

    private void initTextView() {
        if (mIsCheckMode) {
            mTipView.setText(R.string.check_safe_question_tips);
        }
    }

    private void initEditText() {
        // A stored question is filled in in both modes, so set mode edits the existing one; check
        // mode locks it and moves focus to the answer.
        if (mQuestion != null) {
            mQuestionView.setText(mQuestion);
            if (mIsCheckMode) {
                mQuestionView.setEnabled(false);
                mAnswerView.requestFocus();
            }
        }
        mQuestionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trims text beyond 50 characters from the new insertion; for example, replacing 2
                // of 50 characters with 5 at index 48 gives 53, and delete(50, 53) brings it back
                // to 50, after which the repeat call sees 50 and stops.
                if (s.toString().length() > 50) {
                    mQuestionView.getText().delete(start + before, start + count);
                    Toast.makeText(QuestionSetAndCheckActivity.this, R.string.toast_input_exceeded,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAnswerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same 50-character limit and trimming as the question field.
                if (s.toString().length() > 50) {
                    mAnswerView.getText().delete(start + before, start + count);
                    Toast.makeText(QuestionSetAndCheckActivity.this, R.string.toast_input_exceeded,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initOppoShortCutButton() {
        // In the guide flow the negative button gets a different label, and pressing it still
        // continues the flow without saving.
        if (mIsGuide) {
            mOppoShortCutButton.setButtonNegativeText(getString(R.string.set_safe_question_cancel));
        }
        mOppoShortCutButton.setShortButtonListener(new OppoShortCutButton.OnShortCutButtonListener() {
            @Override
            public void onShortCutButtonClick(View view) {
                Log.v(TAG, "mIsCheckMode = " + mIsCheckMode + "  mIsGuide = " + mIsGuide + "  mIsNeedResult = " + mIsNeedResult);
                switch (view.getId()) {
                    case OK:
                        if (mIsCheckMode) {
                            String answer = mAnswerView.getText().toString();
                            // An empty answer is rejected before hashing, and the activity stays
                            // open.
                            if (TextUtils.isEmpty(answer)) {
                                Toast.makeText(QuestionSetAndCheckActivity.this, R.string.check_safe_question_answer_empty,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            String encryAnswer = SafeUtils.getMD5(answer);
                            // Only an exact match of the digests returns success; otherwise the
                            // user can try again.
                            if (encryAnswer.equals(mEncrypAnswer)) {
                                Intent intent = new Intent();
                                intent.putExtra("is_reset_password", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(QuestionSetAndCheckActivity.this,
                                        R.string.check_safe_question_answer_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String question = mQuestionView.getText().toString();
                            String answer = mAnswerView.getText().toString();
                            // Both fields must be non-empty; outside the guide flow the activity
                            // finishes without calling setResult, so the caller gets the default
                            // RESULT_CANCELED.
                            if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer)) {
                                saveQuestionAndAnswer(question, answer);
                                if (mIsGuide) {
                                    if (mIsNeedResult) {
                                        setResult(RESULT_OK);
                                    } else {
                                        openSafe();
                                    }
                                }
                                finish();
                            } else {
                                Toast.makeText(QuestionSetAndCheckActivity.this, R.string.set_safe_question_empty,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case CANCEL:
                        // Cancel in the guide flow still counts as done: it returns RESULT_OK or
                        // opens the safe, with nothing saved.
                        if (mIsGuide) {
                            if (mIsNeedResult) {
                                setResult(RESULT_OK);
                            } else {
                                openSafe();
                            }
                        }
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the encrypted-file browser as a new activity; the caller then finishes this one.
     */
    private void openSafe() {
        Intent intent = new Intent();
        intent.setClass(QuestionSetAndCheckActivity.this, EncrytionFileBrowser.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * The question is stored encrypted so it can be decrypted and shown later, while the answer is
     * stored only as a digest, which check mode compares against.
     */
    private void saveQuestionAndAnswer(String question, String answer) {
        String internalPath = Environment.getInternalSdPath(this);
        String questionFilePath = SafeUtils.getSafeFilePath(internalPath, QUESTION_FILE_NAME);
        String answerFilePath = SafeUtils.getSafeFilePath(internalPath, ANSWER_FILE_NAME);
        String encrypQuestion = SafeUtils.encrypString(question,
                SafeUtils.initAESCipher(EncryptionFileThumbLoadListener.CIPHER_KEY, Cipher.ENCRYPT_MODE));
        SafeUtils.saveUnlockParam(encrypQuestion, questionFilePath);
        String encrypAnswer = SafeUtils.getMD5(answer);
        SafeUtils.saveUnlockParam(encrypAnswer, answerFilePath);
    }

    /**
     * Reads the stored question text, still encrypted; onCreate treats a null result as no
     * question set.
     */
    private String getQuestion() {
        String internalPath = Environment.getInternalSdPath(this);
        String questionFilePath = SafeUtils.getSafeFilePath(internalPath, QUESTION_FILE_NAME);
        return SafeUtils.getUnlockParam(questionFilePath);
    }

    /**
     * Reads the stored answer digest; a null result makes check mode finish at once.
     */
    private String getAnswer() {
        String internalPath = Environment.getInternalSdPath(this);
        String answerFilePath = SafeUtils.getSafeFilePath(internalPath, ANSWER_FILE_NAME);
        return SafeUtils.getUnlockParam(answerFilePath);
    }
}
