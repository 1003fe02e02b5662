/*
 * Shows a dialog with an edit box filled in from the TextObject in its arguments. Done stores the
 * typed words through TextObject's static pending text and then asks the image editor to refresh;
 * cancel just closes the dialog.
 */
package com.selnotro.atwork.modules.image.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.modules.image.edit.ImageEditFragment;

import cn.jarlen.photoedit.operate.TextObject;

/**
 * Types the words of a text on an image ("data_text_obj"); done hands them to the editor's text
 * layer and asks it to refresh.
 */
public class ImageTextEditFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_text_edit, container, false);
        EditText input = view.findViewById(R.id.et_image_text);
        // Arguments must be set; a missing TextObject just starts the box empty.
        TextObject textObject = getArguments().getParcelable("data_text_obj");
        input.setText(null == textObject ? "" : textObject.getText());
        view.findViewById(R.id.tv_image_text_done).setOnClickListener(v -> {
            // The text is stored before the refresh call so the editor sees the new words when it
            // redraws.
            TextObject.setPendingText(input.getText().toString());
            ImageEditFragment.sendTextInputRefresh();
            dismiss();
        });
        view.findViewById(R.id.tv_image_text_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
