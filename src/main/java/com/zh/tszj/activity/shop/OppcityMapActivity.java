/*
 * Shows a Baidu map of goods for one region. On start, outline rings for each area in the region
 * are read from a bundled SQLite asset and drawn as translucent polygons, and location updates
 * begin. Each usable fix asks the server for nearby goods in the selected class at the current
 * zoom level. A worker thread turns the results into cluster items and posts them to
 * handleMessage, which replaces everything in the cluster manager. Tapping an item fills a shop
 * panel, tapping a cluster zooms in, and a class grid changes the filter. The lon/lat strings,
 * zoom, currClass, classList and imgList are the state shared between the callbacks, the adapters
 * and the requests.
 */
package com.zh.tszj.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.dialog.LoadingDialog;
import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.CollectionUtil;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UFileUtil;
import com.android.baselib.view.NoScrollGridView;
import com.android.baselib.view.UImageView;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.map.MyItem;
import com.zh.tszj.activity.shop.map.OnMapStatusChangeListener;
import com.zh.tszj.activity.shop.map.clusterutil.clustering.ClusterManager;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.utils.MapUtils;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.db.MyOpenHelper;
import com.zh.tszj.webview.ShopWebActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The click handlers make at most one of the shop panel (view_shop) and the class panel
 * (view_class) visible at a time: an item tap shows the shop panel and hides the class panel, the
 * class button does the reverse, and a map tap hides both.
 */
public class OppcityMapActivity extends BaseActivity {

    MapView mapView;
    ImageView iv_back;

    /**
     * Region id read from the "Id" extra (default 0) and sent by getGoods as the area of its
     * query.
     */
    int id = 0;
    String title;
    /**
     * Starts at 14 to match the initial zoomTo(14), and is then kept in step by
     * mapStatusChangeListener.
     */
    private float zoom = 14;
    LinearLayout ll_all_goods;
    LinearLayout ll_all_shop;
    LinearLayout ll_nearby;

    /**
     * Last non-null fix stored by MyLocationListener.
     */
    BDLocation location;
    ClusterManager<MyItem> mClusterManager;
    BaiduMap mBaiduMap;
    LocationClient mLocationClient;
    /**
     * Text forms of the latest fix; they stay empty until the first fix arrives, which is why
     * ll_nearby checks isEmpty before parsing them.
     */
    String lon = "";
    String lat = "";

    NoScrollGridView grid_shop;
    /**
     * Image URLs of the goods shown in the shop panel; initShopView replaces the list and
     * ShopImgAdapter reads this field on every call.
     */
    List<String> imgList = new ArrayList<>();

    TextView txt_goods_home_name;
    TextView txt_goods_name;
    TextView txt_goods_home;
    TextView txt_goods;
    ImageView iv_shop_into;

    View view_shop;
    GridView grid_class;
    View view_class;
    ImageView img_class_but;

    /**
     * Top-level goods classes loaded by getGoodsClass; ShopClassAdapter reads this field on every
     * call, so a reassigned list shows up on the next notifyDataSetChanged.
     */
    List<GoodsClass> classList = new ArrayList<>();
    ShopClassAdapter classAdapter;
    ShopImgAdapter imgAdapter;

    boolean firstEnter = true;
    /**
     * Id of the selected class, sent as a string by getNearbyGoods; 0 is the id given to the
     * first, initially checked entry.
     */
    int currClass = 0;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_oppcity_map;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, false, R.color.black);
    }

    /**
     * Shown by readRegionOutlines while the region outlines are loaded and dismissed once every
     * area has been processed.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Bundle bd = this.getIntent().getExtras();
        // Name picks the region list used by readRegionOutlines. getExtras() is used without a null
        // check, so the intent must carry extras.
        title = bd.getString("Name", "华南地区");
        id = bd.getInt("Id", 0);


        // 初始化行政区检索模块
        mDistrictSearch = DistrictSearch.newInstance();
        // The map is fixed north-up with no compass or rotation and starts at zoom 14, the same
        // value as the zoom field.
        mBaiduMap = mapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);//隐藏指南针
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转手势
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14)); //设置默认缩放大小
        mapView.showZoomControls(false); //隐藏百度默认的 放大缩小按钮
        //设置当前位置自定义图标
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, BitmapDescriptorFactory.fromResource(R.mipmap.ic_mylon));
        mBaiduMap.setMyLocationConfiguration(config);
        // The cluster manager gets mapStatusChangeListener, which is where the zoom field is
        // tracked.
        mClusterManager = new ClusterManager<>(this, mBaiduMap);
        mClusterManager.setMapStatusChangeListener(mapStatusChangeListener);
        // The cluster manager handles marker taps and map status changes; addMarkers replaces this
        // marker-tap listener with its own.
        mBaiduMap.setOnMarkerClickListener(mClusterManager);

        mBaiduMap.setOnMapStatusChangeListener(mClusterManager);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // A tap on empty map closes both panels and resets the class button to its normal
                // icon.
                view_shop.setVisibility(View.GONE);
                view_class.setVisibility(View.GONE);
                img_class_but.setImageResource(R.mipmap.ic_hua);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps to the map's default handling.
                return false;
            }

        });
        initLocation();

        // Outline loading runs on its own thread behind the loading dialog, so it overlaps with
        // the location start-up above.
        readRegionOutlines();
        // Tapping a single item shows the shop panel if it is hidden and refills it from that
        // item's goods details.
        mClusterManager.setOnClusterItemClickListener(item -> {
            GoodsDetails gd = item.getDetails();
            if (view_shop.getVisibility() == View.GONE) {
                view_shop.setVisibility(View.VISIBLE);
                view_class.setVisibility(View.GONE);
            }
            initShopView(gd);
            return false;
        });
        // Tapping a cluster zooms in by 4 levels and recentres on the cluster; for example a
        // cluster seen at zoom 10 is reopened at zoom 14.
        mClusterManager.setOnClusterClickListener(cluster -> {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomBy(4));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cluster.getPosition()));
            return false;
        });

        initClassView();
    }

    /**
     * Refills the shop panel for one goods entry; every call builds a new image adapter and
     * rebinds both buttons so they act on this entry only.
     */
    private void initShopView(GoodsDetails gd) {
        txt_goods_home_name.setText(gd.shop_name);
        txt_goods_name.setText(gd.goods_name);
        // The gallery is a comma-separated list, so "a.jpg,b.jpg" gives two grid cells; an empty
        // gallery gives one empty entry.
        imgList = CollectionUtil.toArrayList(gd.gallery.split(","));
        imgAdapter = new ShopImgAdapter();
        grid_shop.setAdapter(imgAdapter);
        txt_goods_home.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) { return; }
            Intent intent = new Intent(context, ShopHomeActivity.class);
            // The shop id travels as the intent action, not as an extra.
            intent.setAction(gd.shop_id);
            context.startActivity(intent);
        });
        txt_goods.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) { return; }
            starToWeb(gd.id, "");
        });

        // Built in the same order as imgList, so a grid position maps to the same index in the
        // list sent to the preview.
        List<GalleryPhotoModel> list = new ArrayList<GalleryPhotoModel>();
        for (String s : imgList) {
            GalleryPhotoModel model = new GalleryPhotoModel(s);
            list.add(model);
        }
        grid_shop.setOnItemClickListener((parent, view, position, id) -> {
            if (UButtonUtil.isFastClick()) { return; }
            // The tapped image view is handed to PreviewActivity through a static field before the
            // activity starts.
            PreviewActivity.clickImg = view.findViewById(R.id_2.img);

            Intent intent = new Intent(context, PreviewActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("resourceList", (Serializable) list);
            context.startActivity(intent);
        });
    }

    /**
     * Turns on the location layer and starts location updates; the listener is registered before
     * start so the first fix is delivered to it.
     */
    private void initLocation() {
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        mLocationClient = new LocationClient(this);

        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll is Baidu's own coordinate system, so fixes can be passed to the map without
        // conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);

        MyLocationListener myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        iv_back.setOnClickListener(v -> {
            finish();
        });

        // Opens the fixed shop address in an external browser.
        iv_shop_into.setOnClickListener(view -> {
            Uri uri = Uri.parse("http://shop.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });

        // Setting a listener makes the panel clickable, so taps on it are used up by the panel
        // instead of reaching the views beneath it.
        view_shop.setOnClickListener(v -> {

        });

        // Toggles the class panel and its button icon; opening it closes the shop panel and
        // redraws the grid in case classList changed.
        img_class_but.setOnClickListener(view -> {
            if (view_class.getVisibility() == View.GONE) {
                view_class.setVisibility(View.VISIBLE);
                view_shop.setVisibility(View.GONE);
                img_class_but.setImageResource(R.mipmap.ic_hua_red);
                classAdapter.notifyDataSetChanged();
            } else {
                view_class.setVisibility(View.GONE);
                img_class_but.setImageResource(R.mipmap.ic_hua);
            }
        });

        // The request for the chosen class is sent first, then the check marks are moved so that
        // only the chosen entry is highlighted.
        grid_class.setOnItemClickListener((parent, view, position, id) -> {
            currClass = classList.get(position).id;
            getNearbyGoods(currClass + "");

            for (GoodsClass g : classList) {
                g.isChecked = false;
            }
            ((GoodsClass) classAdapter.getItem(position)).isChecked = true;
            classAdapter.notifyDataSetChanged();
        });

        ll_all_goods.setOnClickListener(v -> {
            startTo(AllGoodsListActivity.class);
        });
        ll_all_shop.setOnClickListener(v -> {
            startTo(AllShopListActivity.class);
        });
        ll_nearby.setOnClickListener(v -> {
            // The zoom is reset even when there is no fix yet; the map is recentred only when a
            // fix exists.
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14)); //设置默认缩放大小
            // 尚未定位时没有坐标
            if (lat.isEmpty() || lon.isEmpty()) {
                return;
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon))));
        });
    }

    private void initClassView() {
        if (classAdapter == null) {
            classAdapter = new ShopClassAdapter();
        }
        grid_class.setAdapter(classAdapter);
    }

    /**
     * Loads every goods entry for the region id and draws them as plain markers through
     * addMarkers; a state other than 1 or a null list draws nothing.
     */
    protected void getGoods(boolean showPd) {
        HttpClient.enqueue(HttpClient.getApi(API.class).getCityGoodsByArea(id), new ResultDataCallback(this, showPd) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    List<GoodsDetails> lg = result.getListData(GoodsDetails.class);
                    if (lg != null) {
                        addMarkers(lg);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    protected void getNearbyGoods(String classId) {
        // Before the first fix, lon and lat are sent as empty strings.
        HttpClient.enqueue(HttpClient.getApi(API.class).getCityGoodsByUser(lon, lat, (int) zoom, classId), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    List<GoodsDetails> lg = result.getListData(GoodsDetails.class);
                    if (lg != null && lg.size() > 0) {
                        // The goods are turned into cluster items on a worker thread, and the list
                        // is posted to mHandler as message 1 for handleMessage.
                        new Thread(() -> {
                            List<MyItem> items = new ArrayList<>();
                            for (GoodsDetails g : lg) {
                                MyItem item = new MyItem(g);
                                items.add(item);
                            }
                            Message msg2 = new Message();
                            msg2.what = 1;
                            msg2.obj = items;
                            mHandler.sendMessage(msg2);
                        }).start();
                    } else {
                        // An empty result or a failed state clears the clusters, so markers from
                        // the previous class or area do not stay on screen.
                        mClusterManager.clearItems();
                        mClusterManager.cluster();
                    }
                } else {
                    mClusterManager.clearItems();
                    mClusterManager.cluster();
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            List<MyItem> items = (List<MyItem>) msg.obj;
            mClusterManager.clearItems();
            mClusterManager.addItems(items);
            mClusterManager.cluster();
        }
    }

    /**
     * Adds one marker per goods entry in a single batch, with the image, id and name in each
     * marker's bundle. One info window view is inflated and reused for every marker tap. The
     * marker-tap listener set here replaces the cluster manager's.
     */
    private void addMarkers(List<GoodsDetails> lg) {
        List<OverlayOptions> options = new ArrayList<>();
        for (int i = 0; i < lg.size(); i++) {
            GoodsDetails g = lg.get(i);
            LatLng latLng = new LatLng(g.latitude, g.longitude);
            // 放置标记点图片
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_oppcity_location);
            Bundle bundle = new Bundle();
            bundle.putString("img", g.goods_img);
            bundle.putString("id", g.id);
            bundle.putString("name", g.goods_name);
            MarkerOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(descriptor)
                    .title(g.goods_name)
                    .extraInfo(bundle);
            options.add(option);
        }
        // 放置批量标记点的方法
        mBaiduMap.addOverlays(options);

        // 构造信息窗口
        View infoView = LayoutInflater.from(activity).inflate(R.layout.view_info_windows, null);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The bundle keys match those written when the markers were built above.
                Bundle b = marker.getExtraInfo();
                String url = b.getString("img");
                String id = b.getString("id");
                UImageView img = infoView.findViewById(R.id_2.iv_goods_img);
                UImage.getInstance().load(activity, url, img);
                // 创建信息窗口
                InfoWindow infoWindow = new InfoWindow(infoView, marker.getPosition(), -40);

                // The image listener is replaced on each marker tap, so it always opens the marker
                // tapped last.
                img.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, ShopWebActivity.class);
                    intent.putExtra(ShopWebActivity.ID, id);
                    intent.putExtra(ShopWebActivity.VALUE, 0);
                    activity.startActivity(intent);
                });
                mBaiduMap.showInfoWindow(infoWindow);
                return false;
            }
        });
    }

    DistrictSearch mDistrictSearch;

    /**
     * Looks up the outline of one area through Baidu's online district search and draws it when
     * there is no error and the polylines are non-null; every call installs a new listener on the
     * shared mDistrictSearch.
     */
    private void initMap(String cityName) {
        OnGetDistricSearchResultListener listener = districtResult -> {
            if (districtResult == null) {
                return;
            }
            if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e(TAG, "listener: " + districtResult.cityName);
                if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<List<LatLng>> polyL = districtResult.getPolylines();
                    if (polyL == null) {
                        return;
                    }

                    drawPolygons(polyL);

                }
            }
        };
        mDistrictSearch.setOnDistrictSearchListener(listener);
        // The same name is given as both the city and the district.
        DistrictSearchOption searchOption = new DistrictSearchOption()
                .cityName(cityName)
                .districtName(cityName);
        mDistrictSearch.searchDistrict(searchOption);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getGoodsClass();
    }

    /**
     * Loads classes whose parent_id is -1 from the local database. The first row is turned into
     * the catch-all entry with id 0, checked, to match the initial currClass of 0. A
     * NullPointerException is only logged, so classList may stay as the initial empty list.
     */
    private void getGoodsClass() {
        try {
            MyOpenHelper helper = DatabaseUtils.getHelper();
            String[] where = {"-1"};
            classList = helper.queryBySql(GoodsClass.class, " parent_id = ?  ", where);
            if (classList == null) {
                classList = new ArrayList<>();
            } else {
                if (classList.size() > 0) {
                    classList.get(0).cat_name = "全部";
                    classList.get(0).id = 0;
                    classList.get(0).isChecked = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises the polylines to JSON on a worker thread and stores them in CacheData.mapData,
     * keyed by city name.
     */
    private void saveData(DistrictResult districtResult) {
        new Thread(() -> {
            String key = districtResult.cityName;
            String json = JSON.toJSONString(districtResult.polylines);

            Log.e(TAG, "key: " + key);
            Log.e(TAG, "json: " + json);
            CacheData.mapData.put(key, json);
        }).start();
    }

    /**
     * Copies map_result.db from the assets to a cache file and opens it, then reads the stored
     * polylines for each area that MapUtils lists under title. Areas whose names start with either
     * of the two listed prefixes also get an online search through initMap.
     */
    private void readRegionOutlines() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(() -> {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getAssetData(OppcityMapActivity.this, "map_result.db"), null);
            List<String> map = MapUtils.getData().get(title);
            for (int i = 0; i < map.size(); i++) {
                String area = map.get(i);
                Log.e(TAG, "name: " + area);
                if (area.startsWith("台湾") || area.startsWith("山东")) {
                    initMap(area);
                }
                Cursor cursor = db.rawQuery("SELECT polylines FROM com_baidu_mapapi_search_district_DistrictResult where cityName = ?", new String[]{area});
                while (cursor.moveToNext()) {
                    String json = cursor.getString(0);
                    List<List<LatLng>> lists = new ArrayList<>();
                    // Rings are split on "],", label text and brackets are removed, and the
                    // remaining numbers are read in pairs as latitude and longitude. For example
                    // "[latitude:1.5,longitude:2.5,latitude:3.5,longitude:4.5],[latitude:5.5,longitude:6.5]"
                    // gives the rings (1.5,2.5),(3.5,4.5) and (5.5,6.5).
                    String[] strings = json.trim().split("],");
                    for (int j = 0; j < strings.length; j++) {
                        List<LatLng> list = new ArrayList<>();
                        String s = strings[j].replace("latitude:", "").replace("longitude:", "").replace("[", "").replace("]", "");
                        String[] strings1 = s.split(",");
                        // Stepping by 2 and stopping before length-1 drops a trailing unpaired
                        // value instead of reading past the end.
                        for (int k = 0; k < strings1.length - 1; k += 2) {
                            LatLng latLng = new LatLng(getDouble(strings1[k]), getDouble(strings1[k + 1]));
                            list.add(latLng);
                        }
                        lists.add(list);
                    }
                    // Each database row is drawn at once, so outlines appear area by area.
                    drawPolygons(lists);
                }
                cursor.close();
            }
            loadingDialog.dismiss();
        }).start();
    }

    /**
     * Draws each ring as a polygon in the same colour, where the 0x55 alpha byte makes it
     * translucent. Returns a bounds builder that includes every point of every ring.
     */
    public LatLngBounds.Builder drawPolygons(List<List<LatLng>> polyL) {
        //设置地图的范围
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (List<LatLng> list : polyL) {
            //创建OverlayOptions属性
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(list)
                    .stroke(new Stroke(1, 0x55CB3A3A))
                    .fillColor(0x55CB3A3A);
            //在地图上添加该图层
            mBaiduMap.addOverlay(polygonOption);

            for (LatLng l : list) {
                builder.include(l);
            }
        }
        return builder;
    }

    /**
     * Trims first because the split strings can keep spaces, for example " 2.5"; text that is not
     * a number throws NumberFormatException.
     */
    private double getDouble(String s) {
        return Double.parseDouble(s.trim());
    }

    /**
     * Copies an asset into a cache file in 64 KB chunks and returns that file's absolute path. The
     * streams are closed in finally; an IOException is only logged, and the path of whatever was
     * written is still returned.
     */
    public String getAssetData(Context context, String assetsName) {
        File cacheFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetsName);
            cacheFile = UFileUtil.createCacheFile(context, assetsName);
            out = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[1024 * 64];
            int nReadSize = 0;
            // read returns -1 at end of stream, so the loop ends there.
            while ((nReadSize = in.read(buffer)) > 0) {
                out.write(buffer, 0, nReadSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("DB_ERROR", "数据文件读写失败");
            }
        }
        return cacheFile.getAbsolutePath();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Location updates stop before mapView is set to null, and MyLocationListener ignores any
        // fix that arrives after that.
        mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    OnMapStatusChangeListener mapStatusChangeListener = new OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Only the end of a zoom or pan changes the stored zoom; the start and change
            // callbacks do nothing.
            float ls = mapStatus.zoom;
            // The tolerance keeps float noise from rewriting the field. The stored zoom is what
            // getNearbyGoods sends, truncated to an int, so 14.7 is sent as 14.
            if (Math.abs(OppcityMapActivity.this.zoom - ls) > 0.000001) {
                OppcityMapActivity.this.zoom = ls;
            }
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
        }
    };

    /**
     * Each usable fix moves the location marker, stores lon/lat and sends a new nearby-goods
     * request, so every fix triggers a request.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            OppcityMapActivity.this.location = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection()).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            lon = String.valueOf(location.getLongitude());
            lat = String.valueOf(location.getLatitude());
            // A fix is used only when both coordinates are positive; for example lat 22.5, lon
            // 113.9 sends a request, while 0 in either one does not.
            if (Float.parseFloat(lon) > 0 && Float.parseFloat(lat) > 0) {
                getNearbyGoods(currClass + "");
            }
        }
    }

    /**
     * Fills the shop panel's image grid from imgList and reuses each row's ViewHolder through the
     * view tag.
     */
    public class ShopImgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OppcityMapActivity.this).inflate(R.layout.layout_img_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UImage.getInstance().load(OppcityMapActivity.this, imgList.get(position), holder.img);
            return convertView;
        }

        public class ViewHolder {
            public ImageView img;

            public ViewHolder(View view) {
                img = view.findViewById(R.id_2.img);
            }
        }
    }

    /**
     * Draws the class grid from classList; the checked entry gets the red text and background,
     * every other entry the grey ones.
     */
    public class ShopClassAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewClassHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OppcityMapActivity.this).inflate(R.layout.layout_classs_item, parent, false);
                holder = new ViewClassHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewClassHolder) convertView.getTag();
            }
            holder.txt_class.setText(classList.get(position).cat_name);
            if (classList.get(position).isChecked) {
                holder.txt_class.setTextColor(Color.parseColor("#FFCB3A3A"));
                holder.txt_class.setBackground(getDrawable(R.mipmap.ic_txt_bgm_red));
            } else {
                holder.txt_class.setTextColor(Color.parseColor("#FF979797"));
                holder.txt_class.setBackground(getDrawable(R.mipmap.ic_txt_bgm_grey));
            }
            return convertView;
        }

        public class ViewClassHolder {
            public TextView txt_class;

            public ViewClassHolder(View view) {
                txt_class = view.findViewById(R.id_2.txt_class);
            }
        }
    }
}
