/*
 * Dialog for editing the stream URL and recording quality. It reads "url" and "quality" from its
 * arguments, so they must be set before it is shown. The quality is mapped to a spinner position,
 * and spinner selections write back into mQuality. OK passes the typed URL and mQuality to the
 * host activity through OnStreamConfigChangeListener, which is bound in onAttach; Cancel only
 * dismisses.
 */
package tv.ixtavik.publisher;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class StreamConfigFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {

    private EditText editStreamUrl;
    private Button btnOk, btnCancel;
    /**
     * Seeded from the arguments, then overwritten by every spinner selection, including the one
     * that setSelection triggers.
     */
    private int mQuality;
    OnStreamConfigChangeListener mCallback;

    private SharedPreferences mSettings;

    // Maps a quality value to its position in the stream_quality spinner
    private int quality2Index(int x) {
        // Values not listed, including 1080P, fall to position 0, and index2Quality(0) gives 1080P
        // back. Example: 480P maps to 2, and index2Quality(2) returns 480P.
        int y = 0;
        switch (x) {
            case MainActivity.RECORD_QUALITY_240P:
                y = 4;
                break;
            case MainActivity.RECORD_QUALITY_360P:
                y = 3;
                break;
            case MainActivity.RECORD_QUALITY_480P:
                y = 2;
                break;
            case MainActivity.RECORD_QUALITY_720P:
                y = 1;
                break;
        }
        return y;
    }

    // Maps a spinner position back to its quality value
    private int index2Quality(int x) {
        // The default covers position 4 and any position above it. Together the two maps assume
        // positions 0 to 4 run from 1080P down to 240P.
        int y = MainActivity.RECORD_QUALITY_240P;
        switch (x) {
            case 0:
                y = MainActivity.RECORD_QUALITY_1080P;
                break;
            case 1:
                y = MainActivity.RECORD_QUALITY_720P;
                break;
            case 2:
                y = MainActivity.RECORD_QUALITY_480P;
                break;
            case 3:
                y = MainActivity.RECORD_QUALITY_360P;
                break;
        }
        return y;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stream_config_fragment, container, false);
        getDialog().setTitle("参数配置");
        String url = getArguments().getString("url", "");
        // Falls back to 480P when the argument is absent.
        mQuality = getArguments().getInt("quality", MainActivity.RECORD_QUALITY_480P);
        getArguments().getBoolean("showComment", false);
        int index = quality2Index(mQuality);
        Spinner spinner = rootView.findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.stream_quality, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Selecting a position calls onItemSelected, which resets mQuality through index2Quality.
        // An unlisted quality therefore becomes 1080P.
        spinner.setSelection(index);

        editStreamUrl = rootView.findViewById(R.id.editStreamUrl);
        btnOk = rootView.findViewById(R.id.btn_set_stream_config);
        btnCancel = rootView.findViewById(R.id.btn_cancel_set_stream_config);

        editStreamUrl.setText(url);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is sent exactly as typed, with no trimming or validation.
                mCallback.OnStreamConfigChange(editStreamUrl.getText().toString(), mQuality);
                getDialog().dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnStreamConfigChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStreamConfigChangeListener");
        }
    }

    // Container Activity must implement this interface
    public interface OnStreamConfigChangeListener {
        public void OnStreamConfigChange(String url, int quality);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos is the spinner position, converted back to a quality constant.
        mQuality = index2Quality(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
