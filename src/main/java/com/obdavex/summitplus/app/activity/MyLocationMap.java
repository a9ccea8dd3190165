/*
 * Shows a map with two points of interest: the device's own position and the place of a summit
 * picked from a cached list. The summit's raw coordinates go to a coordinate-conversion web
 * request, and the converted values are stored on the summit's place. An "is_ok" message then
 * makes handleMessage run a reverse geocode, whose result sets the title, centres the map and adds
 * a marker. The device position comes from a LocationClient started by the location button, which
 * polls until it gets a fix with an address. myAddress and summitAddress cache those results so
 * later taps skip the lookups, and initFindViewById must run first because it creates the map,
 * location client and HTTP server every other method uses.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.server.BaiduMapHttpServer;
import com.obdavex.summitplus.app.server.impl.BaiduMapHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationMap extends BaseActivity implements View.OnClickListener, BDLocationListener, OnGetGeoCoderResultListener {
  
  protected static final String TAG = MyLocationMap.class.getName();
  
  /** 定位 **/
  private LocationClient locationClient = null; 
  private MyLocationConfiguration.LocationMode mCurrentMode = null;
  private MapView mMapView = null;
  private BaiduMap mBaiduMap = null;
  private BitmapDescriptor currentMarker = null;
  
  /**
   * True until the first location callback has been handled. Only that first fix sets the title
   * and moves the camera.
   */
  private boolean isFirstLoc = true;
  
  private Button location_title = null;
  private Button location_btn = null;
  private Button summit_btn = null;
  
  private Button common_btn = null;
  private Button satellite_btn = null;
  
  private LinearLayout left_menu_layout = null;
  private LinearLayout right_menu_layout = null;
  
  /**
   * Id read from the "summit_key" intent extra, with -1 meaning none was passed. The summit is
   * only looked up when it is not -1.
   */
  private int summituid = 0;
  private Summit summit = null;
  
  private int useruid = -1;
  private String token = null;
  private String cacheName = null;
  
  /**
   * Created in initFindViewById, so searchGeocon must not run before it.
   */
  private BaiduMapHttpServer baiduMapHttpServer = null;
  /**
   * Parameter names for the conversion request, and the key value sent as the "ak" parameter.
   */
  private final String coords     = "coords"; 
  private final String from       = "from";
  private final String to         = "to";
  private final String ak         = "ak";
  private final String key        = "YOUR_BAIDU_AK";
  
  /**
   * Marker icon for the summit position. It is created with the activity and recycled in
   * onDestroy.
   */
  private BitmapDescriptor  bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
  /**
   * Both stay null until their lookups succeed. In onClick, null means the lookup still has to be
   * started, and non-null means the cached text is reused.
   */
  private String myAddress = null;
  private String summitAddress= null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_location);
    initFindViewById();
  }
  
  /**
   * [转换坐标为百度坐标]
   * @param curLatitude
   * @param curLongitude
   */
  public void searchGeocon(String curLatitude, String curLongitude) {
    // Builds the JSON parameters and hands them with a callback to the HTTP server. A failure
    // while building the request is only printed.
    try {
      // 百度坐标转换服务的 coords 为“经度,纬度”
      String latLng = curLongitude + "," + curLatitude;
      JSONObject jsonObjectParams = new JSONObject();
      jsonObjectParams.put(coords, latLng);
      jsonObjectParams.put(from, 3);
      jsonObjectParams.put(to, 5);
      jsonObjectParams.put(ak, key);
      
      baiduMapHttpServer.setBaiduUrl(new BaiduMapHttpServerImpl.HttpBaiduMapCallback() {
        
        @Override
        public void isSuccess(boolean isSuccess, String commonResult) {
          // Only a status of 0 counts as success. A missing status maps to -1, and any other value
          // shows an error toast.
          if(isSuccess && commonResult != null) {
            try {
              JSONObject jsonObject = new JSONObject(commonResult);
              // A cast or parse failure anywhere in this block lands in the catch below and leaves
              // the place fields unchanged.
              Integer status = !jsonObject.isNull("status") ? (Integer)jsonObject.get("status") : -1;
              if(status == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                if(jsonArray != null) {
                  for(int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    double curLongitude = !object.isNull("x") ? (Double)object.get("x") : -0.00D;
                    double curLatitude = !object.isNull("y") ? (Double)object.get("y") : -0.00D;
                    // x is written into the converted latitude and y into the converted longitude.
                    // searchCity and the summit button swap them back when they build a LatLng.
                    summit.getSummitInfo().getPlace().setConvertLatitude(String.valueOf(curLongitude));
                    summit.getSummitInfo().getPlace().setConvertLongitude(String.valueOf(curLatitude));
                    
                    // Sent once per result element, so an array with two entries triggers two
                    // reverse geocodes.
                    sendMessage("is_ok");
                    
                  }
                }
              } else {
                MLog.makeLongText(getString(R.string.string_baidu_map_error_message));
              }
            } catch(Exception e) {
              e.printStackTrace();
            }
          }
        }
      }, jsonObjectParams);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /** 
   * handle message
   * @param msg
   */
  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Reacts only to the "is_ok" text. It does nothing until both converted fields are set.
    if(msg != null && msg.obj.toString().trim().equals("is_ok")) {
      if(summit.getSummitInfo().getPlace().getConvertLatitude() != null
          && summit.getSummitInfo().getPlace().getConvertLongitude() != null) {
        searchCity(Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLatitude()), 
            Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLongitude()));
      }
    }
  }
  
  /**
   * [根据经纬度查询summit city]
   * @param latitude
   * @param longitude
   */
  public void searchCity(double latitude , double longitude) {
    // A new GeoCoder is created on every call, and the result arrives asynchronously in
    // onGetReverseGeoCodeResult on this activity.
    GeoCoder mSearch = GeoCoder.newInstance();
    ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption(); 
    // the converted fields hold x as latitude and y as longitude, so they are swapped here
    LatLng point = new LatLng(longitude, latitude); 
    reverseGeoCodeOption.location(point); 
    mSearch.reverseGeoCode(reverseGeoCodeOption); 
    mSearch.setOnGetGeoCodeResultListener(this); 
  }

  /**
   * [初始化百度地图定位服务]
   */
  public void initBaiduMapLocation() {
    // FOLLOWING mode keeps the camera on the device position as updates arrive.
    mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
    mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, currentMarker)); 
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);
    option.setIsNeedAddress(true);
    option.setNeedDeviceDirect(true);
    option.setAddrType("all");
    // bd09ll is the coordinate type the map itself draws in, so fixes can go onto the map without
    // conversion.
    option.setCoorType("bd09ll");
    option.setPriority(1);
    option.setProdName(getString(R.string.string_product_name));
    // Requests a fix every 5000 ms. onReceiveLocation stops the client once a first fix with an
    // address arrives.
    option.setScanSpan(5000);
    locationClient.setLocOption(option);
    locationClient.registerLocationListener(this);
    locationClient.start();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    mMapView.onResume();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    mMapView.onPause();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The listener is removed only if the client is still running. After an addressed first fix,
    // onReceiveLocation has already stopped the client and set it to null.
    if(!(locationClient == null)) {
      if(locationClient.isStarted()) {
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        locationClient = null;
      }
    }
    // The marker bitmap is released here and the field is cleared, so it is not reused after
    // destruction.
    if(bd != null) bd.recycle();
    bd = null;
    // Called after the location client is stopped, in line with onResume and onPause forwarding
    // the lifecycle to the map view.
    mMapView.onDestroy();
  }

  public void initFindViewById() {
    setTitle(R.string.string_map_title);
    mMapView = (MapView) findViewById(R.id.bd_mapview);
    mBaiduMap = mMapView.getMap();
    
    location_title = (Button) findViewById(R.id.location_title);
    location_btn = (Button) findViewById(R.id.location_btn);
    summit_btn = (Button) findViewById(R.id.summit_btn);
    
    common_btn = (Button) findViewById(R.id.common_btn);
    satellite_btn = (Button) findViewById(R.id.satellite_btn);
    
    left_menu_layout = (LinearLayout) findViewById(R.id.left_menu_layout);
    right_menu_layout = (LinearLayout) findViewById(R.id.right_menu_layout);
    
    baiduMapHttpServer = BaiduMapHttpServerImpl.init(this);
    
    // Hides the map view's second child when it is an image or a zoom control. Together with the
    // two calls below, this removes the built-in overlays.
    View child = mMapView.getChildAt(1);
    if(child != null && (child instanceof ImageView || child instanceof ZoomControls)){
      child.setVisibility(View.INVISIBLE);
    }
    
    mMapView.showScaleControl(false);
    mMapView.showZoomControls(false);
    mBaiduMap.setMyLocationEnabled(true);
    
    mBaiduMap.setTrafficEnabled(true);
    locationClient = new LocationClient(this);
    
    // An alpha of 100 out of 255 makes these backgrounds about 39% opaque, so the map shows
    // through.
    location_btn.getBackground().setAlpha(100);
    summit_btn.getBackground().setAlpha(100);
    
    common_btn.getBackground().setAlpha(100);
    satellite_btn.getBackground().setAlpha(100);
    
    left_menu_layout.getBackground().setAlpha(100);
    right_menu_layout.getBackground().setAlpha(100);
    
    summituid = getIntent().getIntExtra("summit_key", -1);
    cacheName = getIntent().getStringExtra("cache_key");
    // Needs a summit id and a cache entry under the "cache_key" name. Otherwise summit stays null
    // and no lookup starts.
    if(summituid != -1 && CacheUtil.COMMON_LIST_CACHE_MAP != null && CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
      summit = cacheServer.getSummit(summituid, (List<Summit>)cacheServer.getCommonCache(cacheName));
      if(summit != null && summit.getSummitInfo() != null) {
        // If converted coordinates are already stored, the web conversion is skipped and the
        // reverse geocode runs directly.
        if(summit.getSummitInfo().getPlace().getConvertLatitude() != null
            && summit.getSummitInfo().getPlace().getConvertLongitude() != null ) {
          searchCity(Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLatitude()), 
              Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLongitude()));
        } else {
          //convert longitude and latitude
          searchGeocon(summit.getSummitInfo().getPlace().getLatitude(), 
              summit.getSummitInfo().getPlace().getLongitude());
        } 
        location_title.getBackground().setAlpha(100);
      }
    }
    
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
    
    case R.id.location_btn :
      // The first tap starts location updates. Once an address is known, taps only reapply
      // FOLLOWING mode and restore the title.
      if(myAddress == null) {
        initBaiduMapLocation();
      } else {
        mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, currentMarker)); 
        location_title.setText(myAddress);
      }
      // Both buttons share the same selected state: the location button sets both true and the
      // summit button sets both false.
      location_btn.setSelected(true);
      summit_btn.setSelected(true);
      break;
      
    case R.id.summit_btn :
      summit_btn.setSelected(false);
      location_btn.setSelected(false);
      // With no address yet, this starts the conversion chain. Otherwise it moves to the stored
      // position at zoom 18 and restores the title.
      if(summitAddress == null) {
        searchGeocon(summit.getSummitInfo().getPlace().getLatitude(), 
            summit.getSummitInfo().getPlace().getLongitude());
      } else {
        // The converted latitude field holds x (the longitude), so the fields are swapped here as
        // in searchCity.
        LatLng ll = new LatLng(Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLongitude()), 
            Double.parseDouble(summit.getSummitInfo().getPlace().getConvertLatitude()));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        location_title.setText(summitAddress);
      }
      // Always sent, so handleMessage repeats the reverse geocode whenever converted coordinates
      // are stored, including on taps after the first.
      sendMessage("is_ok");
      break;
      
    case R.id.common_btn :
      // The map-type buttons likewise share one selected state: false for the normal map and true
      // for satellite.
      mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
      common_btn.setSelected(false);
      satellite_btn.setSelected(false);
      break;
      
    case R.id.satellite_btn :
      mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
      satellite_btn.setSelected(true);
      common_btn.setSelected(true);
      break;
      
    case R.id.left_menu_layout :
      // Both side menus open a fixed web page in whatever app handles ACTION_VIEW.
      Intent intentLeft = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bus.ctrip.com"));  
      startActivity(intentLeft);
      break;
      
    case R.id.right_menu_layout :
      Intent intentRight = new Intent(Intent.ACTION_VIEW, Uri.parse("http://hotels.ctrip.com"));  
      startActivity(intentRight);
      break;
      
    case R.id.back :
      finish();
      break;
        
    default : 
      break;
      
    }
    
  }

  
  @Override
  public void onReceiveLocation(BDLocation location) {
    // Callbacks that come before the map view exists, or with no location, are ignored.
    if(location == null || mMapView == null) return;
    // 构造定位数据
    MyLocationData locData = new MyLocationData.Builder()
    .accuracy(location.getRadius()) // 此处设置开发者获取到的方向信息，顺时针0-360
    .direction(100)
    .latitude(location.getLatitude())
    .longitude(location.getLongitude())
    .build();
    mBaiduMap.setMyLocationData(locData);
    if(isFirstLoc) {
      myAddress =  location.getAddrStr();
      location_title.setText(myAddress);
      isFirstLoc = false;
      LatLng ll = new LatLng(location.getLatitude(),
          location.getLongitude());
      MapStatus.Builder builder = new MapStatus.Builder();
      builder.target(ll).zoom(18.0f);
      mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
      // The client is stopped only if this first fix carries an address. Otherwise it keeps polling
      // every 5 s, and since isFirstLoc is already false, the title stays as set by the first fix.
      if(location.getAddrStr() != null) {
        locationClient.stop();
        locationClient = null;
      }
    }
  }

  /**
   * Left empty: this activity only requests reverse geocodes, so this callback has nothing to
   * handle.
   */
  @Override
  public void onGetGeoCodeResult(GeoCodeResult result) {
    
  }

  @Override
  public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    // A result without a location is ignored, so summitAddress stays null and the next summit tap
    // starts the conversion again.
    if(result != null && result.getLocation() != null) {
      summitAddress = result.getAddress();
      location_title.setText(summitAddress);
      LatLng ll = new LatLng(result.getLocation().latitude,
          result.getLocation().longitude);
      MapStatus.Builder builder = new MapStatus.Builder();
      builder.target(ll).zoom(18.0f);
      mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
      MarkerOptions markerOptions = new MarkerOptions().icon(bd ).position(ll);
      // Adds a new marker on every successful result without removing earlier ones.
      mBaiduMap.addOverlay(markerOptions);
  }
  
  }
  
}
