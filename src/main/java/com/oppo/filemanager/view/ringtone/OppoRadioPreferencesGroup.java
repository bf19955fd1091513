package com.oppo.filemanager.view.ringtone;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oppo.filemanager.R;

public class OppoRadioPreferencesGroup extends PreferenceCategory implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private static int mSelectedState = OppoRadioPreferencesGroup.MUSIC_NO_STATE;
    public static final int MUSIC_NO_STATE = 0;
    public static final int MUSIC_PLAYING = 1;
    public static final int MUSIC_STOP = 2;

    private OppoRadioPreference mCurrentSelected = null;
    private boolean mIsFirst = false;

    private OnCheckedStateChangeListener mListener;

    public OppoRadioPreferencesGroup(Context context) {
        super(context, null);
        mSelectedState = MUSIC_NO_STATE;
    }

    public OppoRadioPreferencesGroup(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public OppoRadioPreferencesGroup(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean addPreference(Preference preference) {
        OppoRadioPreference rpref = OppoRadioPreference.fromPreference(
                getContext(), preference);
        rpref.setOnPreferenceClickListener(this);
        rpref.setOnPreferenceChangeListener(this);
        return super.addPreference(rpref);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        OppoRadioPreference pref = (OppoRadioPreference) preference;
        if (pref.isChecked())
            setCheckedPreference(preference);
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // You could stop the click with a check to see if value is valid here
        // or do other things like setting another value in another preference
        // it depends on your needs
        return true;
    }

    public void setIsFirst()
    {
    	mIsFirst = true;
    }
    
    /**
     * Returns the actual checked preference.
     *
     * @return can return null if no OppoRadioPreference is checked
     */
    public Preference getCheckedPreference() {
        return mCurrentSelected;
    }

    public int getCheckedPreferenceIndex() {
        int index = -1;
        int preferenceCount = getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = getPreference(i);
            if (mCurrentSelected == preference) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Checks the preference at the given position.
     *
     * @param index It is the Preference you want to set to be the one checked
     * @see #getCheckedPreference()
     * @see #setCheckedPreference(Preference)
     */
    public void setCheckedPreference(int index) {
        int preferenceCount = getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            if (index == i) {
                Preference preference = getPreference(i);
                setCheckedPreference(preference);
            }
        }
    }

    /**
     * Checks the preference that has the matching key.
     *
     * @param key the key of the radio preference you want to set checked. It
     *            must be associated to an OppoRadioPreference.
     * @see #getCheckedPreference()
     * @see #setCheckedPreference(Preference)
     */
    public void setCheckedPreference(String key) {
        OppoRadioPreference pref = (OppoRadioPreference) findPreference(key);
        setCurrentSelectedPreference(pref);
    }

    /**
     * Checks the given preference. It can be an OppoRadioPreference of this group,
     * or a Preference having the same key as one of them.
     * See also {@link #setCheckedPreference(String key)}
     */
    public void setCheckedPreference(Preference preference) {
        OppoRadioPreference pref;
        if (preference instanceof OppoRadioPreference) {
            pref = (OppoRadioPreference) preference;
        } else {
            pref = (OppoRadioPreference) findPreference(preference.getKey());
        }
        setCurrentSelectedPreference(pref);
    }

    private void setCurrentSelectedPreference(OppoRadioPreference pref) {
        if (pref != null) {
            if (mCurrentSelected != null) {
                if (mCurrentSelected == pref) {
                    if (mSelectedState ==  MUSIC_NO_STATE) {
                        mSelectedState = MUSIC_PLAYING;
                    } else if (mSelectedState == MUSIC_PLAYING) {
                        mSelectedState = MUSIC_STOP;
                    } else if (mSelectedState == MUSIC_STOP) {
                        mSelectedState = MUSIC_PLAYING;
                    }
                    mCurrentSelected.updateImageView(mSelectedState, true);
                    callChangeListener(mCurrentSelected);
                    mListener.onCheckedStateChange(mSelectedState);
                    return;
                } else {               	
                	mSelectedState = MUSIC_NO_STATE;
                	mCurrentSelected.setChecked(false);
                    mCurrentSelected.updateImageView(mSelectedState, false);
                    callChangeListener(mCurrentSelected);
                    mSelectedState = MUSIC_PLAYING;
                }
            }
            if (!mIsFirst)
            mSelectedState = MUSIC_PLAYING;
            mIsFirst = false;
            mCurrentSelected = pref;
            mCurrentSelected.setChecked(true);
            mCurrentSelected.updateImageView(mSelectedState, true);
           
            callChangeListener(pref);
            mListener.onCheckedStateChange(mSelectedState);
        }
    }

    /**
     * A radio preference look-alike that is meant to work well with OppoRadioPreferencesGroup.
     *
     */
    private static class OppoRadioPreference extends TwoStatePreference {

        private RadioButton mRadioButton;
        private TextView mTitleView;
        private TextView mSummaryView;
        private ImageView mImageView;
        private View mView;
        private Context mContext;

        private OppoRadioPreference(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            mView = createView(context);
            mContext = context;
        }

        private OppoRadioPreference(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        private OppoRadioPreference(Context context) {
            this(context, null);
        }

        private View createView(Context context) {
            View view = ((LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.oppo_preference_radio_layout, null);
            mImageView = (ImageView) view
                    .findViewById(android.R.id.icon);
            mTitleView = (TextView) view.findViewById(android.R.id.title);
            mSummaryView = (TextView) view.findViewById(android.R.id.summary);
            mRadioButton = (RadioButton) view.findViewById(R.id.radiobutton);
            return view;
        }

        public static OppoRadioPreference fromPreference(Context context,
                Preference preference) {
            OppoRadioPreference rpref = new OppoRadioPreference(context);
            rpref.setTitle(preference.getTitle());
            rpref.setIcon(preference.getIcon());
            rpref.setKey(preference.getKey());
            rpref.setSummary(preference.getSummary());
            return rpref;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            if (mView == null) {
                mView = createView(getContext());
            }
            onBindView(mView);
            return mView;
        }

        @Override
        public void onBindView(View view) {
            super.onBindView(view);
            updateImageView(mSelectedState, mRadioButton.isChecked());
        }

        @Override
        protected void onClick() {
            // We make our own click management on the onPreferenceClick callback
            // because we need to uncheck the other Preferences in the same
            // OppoRadioPreferencesGroup using the setChecked.
            // For this, we need reference to the OppoRadioPreferencesGroup that we
            // would loose with the super.onClick();
            mRadioButton.toggle();
        }

        /**
         * You should not use this method but let the OppoRadioPreference manage that itself.
         * Only one should be checked in the {@link OppoRadioPreferencesGroup}
         *
         * @param checked the boolean value that you want to set to the radioButton of this OppoRadioPreference.
         * @see RadioButton#setChecked(boolean)
         */
        @Override
        public void setChecked(boolean checked) {
            boolean isChecked = mRadioButton.isChecked();
            if (isChecked != checked) {
                mRadioButton.setChecked(checked);
            }
        }

        @Override
        public boolean isChecked() {
            return mRadioButton.isChecked();
        }

        public void updateImageView(int state, boolean check) {
            if (!check) {
                mImageView.setVisibility(View.GONE);
            } else {
                switch (state) {
                    case MUSIC_NO_STATE: {
                        mImageView.setVisibility(View.GONE);
                        break;
                    }
                    case MUSIC_PLAYING: {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.settings_ringtone_stop));
                        break;
                    }
                    case MUSIC_STOP: {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.settings_ringtone_playing));
                        break;
                    }
                }
            }
        }

        public void updateTitleView(Typeface fontTypeface, float size) {
            updateTitleView(size);
            updateTitleView(fontTypeface);
        }

        public void updateTitleView(Typeface fontTypeface) {
            if (fontTypeface != null) {
                mTitleView.setTypeface(fontTypeface);
            }
        }

        public void updateTitleView(float size) {
            if (!Float.isNaN(size)) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

    }

    public void onSilentPreferenceChecked() {
        mCurrentSelected.updateImageView(OppoRadioPreferencesGroup.MUSIC_NO_STATE, true);
    }

    public void setPlayState(int state) {
        mSelectedState = state;
    }

    public void updatePreferenceTextView(String key, Typeface fontTypeface, float size) {
        OppoRadioPreference pref = (OppoRadioPreference) findPreference(key);
        pref.updateTitleView(fontTypeface, size);
    }

    public void updateAllPreferenceTextView(Typeface fontTypeface, float size) {
        OppoRadioPreference preference = null;
        int preferenceCount = getPreferenceCount();
        for (int i = 0; i < preferenceCount; i++) {
            preference = (OppoRadioPreference) getPreference(i);
            preference.updateTitleView(fontTypeface, size);
        }
    }

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener listener) {
        mListener = listener;
    }
    public interface OnCheckedStateChangeListener {
        public void onCheckedStateChange(int state);
    }
}
