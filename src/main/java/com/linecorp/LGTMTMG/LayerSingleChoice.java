/*
 * Provides a tap-only text field that opens a single-choice list dialog and keeps the confirmed
 * row as its value. The first entry of dataSource serves as the field's hint and the rest become
 * the rows; init returns a LayerUIView index immediately and builds the field on the UI thread,
 * getInputValue returns the confirmed text, and remove resets the shared state. inputValue,
 * selectedItem and the adapter are static, so every field from this class shares them.
 */
package com.linecorp.LGTMTMG;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class LayerSingleChoice extends LayerUIView{
    private static final String   TAG = LayerSingleChoice.class.getName();

    private static String inputValue = null;
    /**
     * Index into the rows, not into dataSource; it starts at 0, so the first row is pre-checked
     * the first time the dialog opens.
     */
    private static int selectedItem;
    private static ArrayAdapter dataSourceAdapter;

    public static int init(final String skinPath, final String[] dataSource, final String okBtn, final String cancelBtn) {
        LogUtil.d(TAG, "init");

        final int viewIdx = getNewIndex();

        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Cocos2dxGLSurfaceView glView = TsumTsum.activity().glView();

                final EditText editText = new EditText(glView.getContext());
                editText.setKeyListener(null);
                editText.requestFocus();
                editText.setHint(dataSource[0]);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayerUIView.getTextSizeInPx(40.0F));
                editText.setMaxLines(1);
                editText.setGravity(Gravity.CENTER);

                setBackGround(editText, skinPath);

                // Rows skip dataSource[0]: for {"Pick", "A", "B"} the hint is Pick and the rows
                // are A at 0 and B at 1. dataSource needs at least one entry, or dataSource[0]
                // throws.
                List<String> rows = Arrays.asList(dataSource).subList(1, dataSource.length);

                dataSourceAdapter = new ArrayAdapter<String>(glView.getContext(), android.R.layout.simple_list_item_single_choice, rows) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Forces black row text whatever the dialog theme.
                        TextView view = (TextView) super.getView(position, convertView, parent);
                        view.setTextColor(Color.BLACK);
                        return view;
                    }
                };

                // タップ時に選択ダイアログを表示
                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        LayerUIView.notPressTwice(view);

                        final AlertDialog.Builder builder;
                        final int style;

                        if (Build.VERSION.SDK_INT > 21) {
                            style = R.style.Theme_AppCompat_Light_Dialog_Alert;
                        } else {
                            style = android.R.style.Theme_Holo_Light_Dialog_MinWidth;
                        }

                        builder = new AlertDialog.Builder(TsumTsum.activity().glView().getContext(), style);

                        // リストの選択項目が変更されたときに呼び出される
                        builder.setSingleChoiceItems(dataSourceAdapter, selectedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedItem = which;
                            }
                        });

                        // OK copies the checked row into inputValue and shows it in the tapped
                        // field.
                        builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputValue = dataSourceAdapter.getItem(selectedItem).toString();
                                ((EditText)view).setText(inputValue);
                            }
                        });
                        // Cancel only dismisses; the null listener leaves inputValue unchanged.
                        builder.setNegativeButton(cancelBtn, null);
                        builder.show();
                    }
                });

                LayerUIView.addView(viewIdx, editText);
            }
        });

        return viewIdx;
    }

    public static String getInputValue(int viewIdx) {
        LogUtil.d(TAG, "getInputValue");
        // viewIdx is ignored; returns the last confirmed row text, or an empty string before any
        // confirmation or after remove.
        String str = inputValue;

        if (str == null) {
            str = "";
        }

        return str;
    }

    public static void remove(final int viewIdx) {
        LogUtil.d(TAG, "remove");

        TsumTsum.activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reset runs on the UI thread, after which the next init starts with the first
                // row checked and a new adapter.
                inputValue = null;
                selectedItem = 0;
                dataSourceAdapter = null;

                LayerUIView.removeView(viewIdx);
            }
        });
    }
}
