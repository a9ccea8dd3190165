package com.obdavex.summitplus.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.PartnerAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>功能描述：关于我们类</p>
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = AboutActivity.class.getName();
    private TextView copyright_title = null;
    private TextView copyright_info = null;
    private TextView net_tv = null;

    private PartnerAdapter partnerAdapter = null;
    private ListView partner_listview = null;
    private final String obdavexUrl = "http://www.company.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initFindViewById();
        initListView();
    }

    public void initFindViewById() {
        setTitle(R.string.string_about_title);
        copyright_title = (TextView) findViewById(R.id.copyright_title);
        copyright_info = (TextView) findViewById(R.id.copyright_info);
        net_tv = (TextView) findViewById(R.id.net_tv);
        partner_listview = (ListView) findViewById(R.id.partner_listview);
        partner_listview.setEnabled(false);

        copyright_title.setText(String.format(getString(R.string.string_copyright_title),
                getString(R.string.string_company_title)));

        copyright_info.setText(String.format(
                getString(R.string.string_copyright), MainApplication.VERSION_NAME));

        net_tv.setText(obdavexUrl);
    }

    public void initListView() {
        String[] columns = getResources().getStringArray(R.array.string_partner_columns);
        List<String> partners = new ArrayList<String>();
        Collections.addAll(partners, columns);
        // The first call passes a null adapter, and whatever updateAdapter returns is cast and
        // kept for later calls.
        partnerAdapter = (PartnerAdapter) updateAdapter(this, partnerAdapter,
                partner_listview, partners);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.version_name_layout:
                // The "title" and "link" keys carry the values that MyQrCodeCardActivity receives.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.app_name));
                bundle.putString("link", obdavexUrl);
                startActivityByParam(MyQrCodeCardActivity.class, bundle);
                break;
            default:
                break;
        }
    }

}
