/*
 * Builds a form field with a label, a text box and a Scan button. Pressing the button rebuilds two
 * static format lists and starts the SCAN intent through the hosting activity with request code 0,
 * so the scan result goes to that activity's onActivityResult rather than to this widget. getValue
 * returns the box's text, and a readonly value of "yes" in any letter case disables the box.
 * searchFormatInList maps a format name to a category by looking it up in those lists, so
 * getBarcode must have run first.
 */
package com.welvavex.templatelibrary.formcontrols;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavex.templatelibrary.templatebeans.Field;
import com.welvavex.templatelibrary.templatebeans.Node;
import com.welvavex.templatelibrary.templatebeans.Rule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FormBarcode extends FormWidget {
	protected Field field;
	protected TextView _label;
	protected Button _button;
	String readonly;
	TextView barcodeserverText;
	ImageView barcodeImage;
	IntentFilter mIntentFilter = new IntentFilter("com.welvavex.barcodeScan");
	protected EditText _input;
	
	protected Activity activity;
	public static final String RETURN_ACTION = "com.welvavex.barcodeScan";
	
	private static String TEMP_FILE_NAME ="temp.jpg"; 
	 /**
	  * Static, so every instance shares these lists; each getBarcode call replaces both, and they
	  * stay null until the first call.
	  */
	 private static ArrayList<String> barCodesStringList;
     private static ArrayList<String> qrCodesStringList;
     List<Rule> ruleList;
    public FormBarcode(Activity context, Node node, String readonly){
		super(context,node);
		this.activity = context;
		field = node.getField();
		this.readonly = readonly;
		ruleList = field.getRules();
		
		// Converts 20 dp to pixels, rounding to the nearest whole pixel: density 1.5 gives 30.5,
		// which becomes 30; density 2 gives 40.
		float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (20 * scale + 0.5f);
		
		_label = new TextView(context);
		_label.setHeight(pixels);
		_label.setPadding(pixels, 0, pixels, 0);
		_label.setText(getDisplayText());
		_label.setLayoutParams(FormActivity.defaultLayoutParams);
		_label.setTextColor(Color.WHITE);
		
		_input = new EditText(context);
		_input.setLayoutParams(FormActivity.defaultLayoutParams);
		_input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		_input.setCursorVisible(false);
		_input.setBackgroundResource(android.R.drawable.editbox_background);
		_input.setTextColor(Color.BLACK);
		_input.setHeight(pixels*2);
		_input.setPadding(pixels, 0, pixels, 0);
		_input.setId(12345);
		
		_button = new Button(context);
        _button.setLayoutParams(FormActivity.defaultLayoutParams);
        _button.setText("Scan");
        _button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           	   getBarcode();
            }
		});
        Calendar.getInstance();
		
		_layout.addView(_label);
		_layout.addView(_input);
		_layout.addView(_button);
		
		// "yes" in any letter case makes the field read-only; any other value, or null, leaves it
		// editable.
		if(readonly!=null && readonly.equalsIgnoreCase("yes")){
			_input.setEnabled(false);
			_input.setOnClickListener(null);
			_input.setOnFocusChangeListener(null);
		}
	}
	
	public void getBarcode(){
		initialize();
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE"); 
            // If no installed app handles this action, startActivityForResult throws
            // ActivityNotFoundException; the catch below only logs it, so the press has no visible
            // effect.
            activity.startActivityForResult(intent, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}
	 private void initialize() {
	        //initialize the arraylist in one place
		 barCodesStringList = new ArrayList<String>();
		 qrCodesStringList = new ArrayList<String>();
	        populateBarCodeList();
	        populateQrCodeList();    
	    }
	    private void populateBarCodeList() {
	        String upca = "UPC_A";
	        String upce = "UPC_E";
	        String ean8 = "EAN_8";
	        String ean13 = "EAN_13";
	        String code39 = "CODE_39";
	        String code93 = "CODE_93";
	        String code128 = "CODE_128";
	        String codabar = "CODABAR";
	        String rss14 = "RSS_14";
	        String rssexp = "RSS_Expanded";
	        String itf = "ITF";
	        barCodesStringList.add(upca);
	        barCodesStringList.add(upce);
	        barCodesStringList.add(ean8);
	        barCodesStringList.add(ean13);
	        barCodesStringList.add(code39);
	        barCodesStringList.add(code93);
	        barCodesStringList.add(code128);
	        barCodesStringList.add(codabar);
	        barCodesStringList.add(rss14);
	        barCodesStringList.add(rssexp);            
	        barCodesStringList.add(itf);          
	    }

	    private void populateQrCodeList() {
	        String qr = "QR_CODE";
	        qrCodesStringList.add(qr);
	    }

	    protected static String searchFormatInList(String searchStr) {
	    	String result ="";
	        // Matches against the list's toString text, "[UPC_A, UPC_E, ...]", so a substring is
	        // enough: "EAN_13" gives "barcode-code39", "QR_CODE" gives "QRcode", and a name found
	        // in neither list gives the empty string.
	        if(barCodesStringList.toString().contains(searchStr))
	        	result="barcode-code39";
	       
	        else if(qrCodesStringList.toString().contains(searchStr))
	        	result="QRcode";
	        return result;
	    }
	@Override
	public void focus() {
	}
	String getValue() {
		System.out.println("_input.getText().toString() - "+_input.getText().toString());
		return _input.getText().toString();
	}
	@Override
	public String validate() {
		return null;
	}
	
	@Override
	void setValue(String value) {
	}
}
