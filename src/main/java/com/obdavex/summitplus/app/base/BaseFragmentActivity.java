package com.obdavex.summitplus.app.base;

/**
 * 带碎片的界面基类：BaseActivity已建在FragmentActivity之上，这里只作为含ViewPager碎片界面的父类
 */
public class BaseFragmentActivity extends BaseActivity {

}
