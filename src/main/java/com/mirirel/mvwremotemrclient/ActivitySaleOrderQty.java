/*
 * Shows one product's name, unit, short name, MRP, rate and optional scheme, and asks the user for
 * an order quantity. The product fields come from the launching Intent's extras on a fresh start,
 * or from the saved Bundle on recreation, under the same keys. OK checks the typed quantity and
 * returns it to the caller with RESULT_OK. Cancel returns RESULT_CANCELED. Back finishes without
 * setting a result.
 */
package com.mirirel.mvwremotemrclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivitySaleOrderQty extends ActivityCustomBase implements View.OnClickListener{
    /**
     * Product fields read in onCreate and written back in onSaveInstanceState, so they survive
     * recreation. nQty is the quantity passed in, not the text the user has typed.
     */
    double nProdCode;
    String strProdName;
    String strUnit;
    String strShortName;
    double nMRP;
    double nRate;
    double nQty;
    String strScheme;

    LinearLayout layoutScheme;
    TextView lblMRP;
    TextView lblRate;
    EditText txtQty;
    TextView lblScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_sale_order_qty);
        // A touch outside the window does not finish the activity, so the screen only closes
        // through OK, Cancel or back.
        this.setFinishOnTouchOutside(false);

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // A null Bundle means a fresh launch, so the Intent extras are the source; otherwise the
        // values saved below are restored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            nProdCode = intent.getDoubleExtra("prodcode", 0);
            strProdName = intent.getStringExtra("prodname");
            strUnit = intent.getStringExtra("unit");
            strShortName = intent.getStringExtra("shortname");
            nMRP = intent.getDoubleExtra("mrp", 0);
            nRate = intent.getDoubleExtra("rate", 0);
            nQty = intent.getDoubleExtra("qty", 0);
            strScheme = intent.getStringExtra("scheme");
        }
        else {
            // Recreating after destruction. Get the saved state.
            nProdCode = savedInstanceState.getDouble("prodcode", 0);
            strProdName = savedInstanceState.getString("prodname");
            strUnit = savedInstanceState.getString("unit");
            strShortName = savedInstanceState.getString("shortname");
            nMRP = savedInstanceState.getDouble("mrp", 0);
            nRate = savedInstanceState.getDouble("rate", 0);
            nQty = savedInstanceState.getDouble("qty", 0);
            strScheme = savedInstanceState.getString("scheme");
        }
        // The title is built from the trimmed name and unit, plus the short name in brackets when
        // it is not empty. For example, "Widget ", "10 PCS" and "WG" give "Widget 10 PCS (WG)".
        String strTitle = strProdName.trim() + " " + strUnit.trim();
        if (!strShortName.isEmpty()) {
            strTitle  = strTitle + " (" + strShortName.trim() + ")";
        }
        ActivitySaleOrderQty.this.setTitle(strTitle);

        layoutScheme = findViewById(R.id.layoutScheme);
        lblMRP = findViewById(R.id.lblMRP);
        lblRate = findViewById(R.id.lblRate);
        txtQty = findViewById(R.id.txtQty);
        lblScheme = findViewById(R.id.lblScheme);

        lblMRP.setText(CCommonFuncs.GetFormattedNumberString(nMRP, 2));
        lblRate.setText(CCommonFuncs.GetFormattedNumberString(nRate, 2));
        // An empty scheme hides the whole scheme row instead of showing a blank label.
        if (!strScheme.equals("")) {
            lblScheme.setText(strScheme);
        }
        else {
            lblScheme.setText("");
            layoutScheme.setVisibility(View.GONE);
        }

        // A positive quantity is prefilled truncated to a whole number, so 12.7 shows as "12".
        // Zero or a negative quantity leaves the field empty.
        if (nQty > 0) {
            txtQty.setText(Integer.toString((int)nQty));
        }
        else {
            txtQty.setText("");
        }

        txtQty.setFocusable(true);
        txtQty.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_sale_order_qty, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested in onResume, so it appears each time the screen comes to the
        // front with focus on the quantity field.
        imm.showSoftInput(txtQty, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        // These keys must match the ones read from savedInstanceState in onCreate, or a recreated
        // screen loses its product details.
        outState.putDouble("prodcode", nProdCode);
        outState.putString("prodname", strProdName);
        outState.putString("unit", strUnit);
        outState.putString("shortname", strShortName);
        outState.putDouble("mrp", nMRP);
        outState.putDouble("rate", nRate);
        outState.putDouble("qty", nQty);
        outState.putString("scheme", strScheme);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back goes through TakeOnBackPressedAction, which finishes without calling setResult, so
        // the caller sees Android's default RESULT_CANCELED with no data.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction() {
        ActivitySaleOrderQty.this.finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the OK and Cancel buttons are handled; clicks from any other view are ignored.
        switch (viewId) {
            case R.id.btnCancel:
                OnCancel();
                break;

            case R.id.btnOk:
                OnOk();
                break;
        }
    }

    private void OnOk() {
        double nQuantity;
        try {
            // Decimal input is accepted here, so "2.5" parses to 2.5. Parsing text that is not a
            // number throws, which the catch turns into 0.
            nQuantity = Double.parseDouble(txtQty.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric input is reported as an invalid quantity
            nQuantity = 0;
        }
        // The valid range is above 0 and up to 9999999. For example, "0" or "" shows the error
        // alert, clears the field and keeps the screen open, while "25" returns 25.0.
        if (nQuantity <= 0 || nQuantity > 9999999.0) {
            String strErrMsg = "Enter valid quantity";
            CCommonFuncs.ShowAlert(AppConstants.STR_ERRMSG_TITLE,
                    strErrMsg, null, getSupportFragmentManager());
            txtQty.setText("");
        } else {
            Intent retIntent = new Intent();
            // The quantity is returned as a double extra under "qty".
            retIntent.putExtra("qty", nQuantity);
            ActivitySaleOrderQty.this.setResult(RESULT_OK, retIntent);
            ActivitySaleOrderQty.this.finish();
        }
    }

    private void OnCancel() {
        // Cancel returns an empty Intent with RESULT_CANCELED, so the caller gets no quantity.
        Intent retIntent = new Intent();
        ActivitySaleOrderQty.this.setResult(RESULT_CANCELED, retIntent);
        ActivitySaleOrderQty.this.finish();
    }
}
