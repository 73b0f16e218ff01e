/*
 * Works out a latitude and longitude, fetches nearby places for it as XML from a web service, and
 * lists them so the user can pick one. Coordinates cached in SplashActivity.XW_lat/XW_log are used
 * if non-empty. Otherwise they come from GPS through GpsLocationUtil, which posts message 999 to
 * handlergps, or from a Wi-Fi lookup, which posts 8000. Each coordinate path starts a
 * getAddress_list thread that parses the places into getads and posts 13888, and the handler then
 * copies them into the displayed list. Worker threads hand results to the handler through fields,
 * so each field must be written before its message is sent.
 */
package cn.garmevio.wblog.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.blog.SendProcessA;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Get_place extends Activity {
	private ListView listview;
	private String GPSlat,GPSlog;
	private EditText et;
	private Button okbtn;
	private TextView title;
	/**
	 * showtype is the place-type filter sent to the service, and "send" is turned into empty.
	 * getshowtype keeps the raw extra so a row tap can choose where the pick goes. showname is the
	 * search text.
	 */
	private String showtype,showname,getshowtype;
	/**
	 * Written by worker threads and read only in handler case 13888 on the main thread.
	 */
	ArrayList<Address> getads;
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place, never reassigned.
	 */
	ArrayList<Address> showads;
	ListAdpter adpter;
	LinearLayout prosslay,nodatalay;
	private RelativeLayout topinputlay;
	private GpsLocationUtil nGpsLocationUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_place);

        listview = (ListView)findViewById(R.id.place_list);
        listview.setDivider(null);
        showads = new ArrayList<Address>();
        adpter = new ListAdpter(showads,this);
        listview.setAdapter(adpter);
        
        title = (TextView)findViewById(R.id.title);
        et = (EditText) findViewById(R.id.search_edit);
        okbtn = (Button)findViewById(R.id.search_button);
        topinputlay = (RelativeLayout)findViewById(R.id.topinputlay);
        
        prosslay = (LinearLayout) findViewById(R.id.progressbar);
        nodatalay = (LinearLayout) findViewById(R.id.nodata);
        
        Intent i = this.getIntent();
        showtype = i.getStringExtra("Showtype");
		// Kept apart from showtype because showtype is blanked below for "send".
		getshowtype = i.getStringExtra("Showtype");
		
        // "food" and "store" hide the search bar, so only nearby places of that type are shown; ""
        // and "send" keep the search bar and query with no type.
        if(showtype.equals("food")){
        	topinputlay.setVisibility(View.GONE);
        	title.setText("选择吃饭地点");
        }else if(showtype.equals("store")){
        	topinputlay.setVisibility(View.GONE);
        	title.setText("选择购物地点");
        }else if(showtype.equals("")){
        	title.setText("当前位置");
        }else if(showtype.equals("send")){
        	title.setText("当前位置");
        	showtype = "";
        }
        
        // Empty name means the first query has no name filter.
        showname = "";
        // Coordinates cached by an earlier getAddress_list constructor let this screen skip the
        // location lookup entirely.
        if(!SplashActivity.XW_lat.equals("")){
        	GPSlat = SplashActivity.XW_lat;
        	GPSlog = SplashActivity.XW_log;
        	new Thread(new getAddress_list(GPSlat, GPSlog, showtype, showname)).start();
		}else{
			regetGPS();
		}
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any Showtype but "send" opens SendProcessA with the chosen Address and the type
				// filter. "send" returns the Address to the caller with result code 0.
				if(!getshowtype.equals("send")){
					startActivity(new Intent(Get_place.this,SendProcessA.class).putExtra("address", showads.get(position)).putExtra("Showtype", showtype));
					finish();
				}else{
					setResult(0,new Intent().putExtra("address", showads.get(position)));
					finish();
				}
			}
        });
        
        okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showname = et.getText().toString();
				// Empty text only shows a toast; otherwise the spinner is shown, the no-data panel
				// hidden, and the query rerun with the current coordinates.
				if(!showname.equals("")){
					prosslay.setVisibility(View.VISIBLE);
					nodatalay.setVisibility(View.GONE);
					new Thread(new getAddress_list(GPSlat, GPSlog, showtype, showname)).start();
				}else{
					Toast.makeText(Get_place.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}
			}
        });
        
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Get_place.this.finish();
			}
		});
    }

    /**
     * Created with the activity on the main thread, so the worker threads post here to touch views
     * and lists.
     */
    Handler handlergps = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				Bundle bundle = msg.getData();
				// 1 is the fallback if the key is absent from the bundle.
				GPSlat = String.valueOf(bundle.getDouble("gps_lat", 1));
				GPSlog = String.valueOf(bundle.getDouble("gps_long", 1));
				// Stops GPS updates after the first fix so later fixes don't start more queries.
				nGpsLocationUtil.unRequestListener();
				System.out.println(">>>定位"+GPSlat+"    "+GPSlog);
				new Thread(new getAddress_list(GPSlat, GPSlog, showtype, showname)).start();
				break;
			case 222:
				// 222 falls back to the Wi-Fi lookup.
				System.out.println("FUCK_GPS");
				reget_No_GPS();
				break;
			case 6000:
				// Uses the last known network fix that GetLocationByWifi stored in the location
				// field.
				GPSlat = location.getLatitude()+"";
				GPSlog = location.getLongitude()+"";
				System.out.println(">>>6000定位"+GPSlat+"    "+GPSlog);
				new Thread(new getAddress_list(GPSlat, GPSlog, showtype, showname)).start();
				break;
			case 8000:
				System.out.println(">>>8000定位"+"wifilat"+wifilat+"    "+wifilog);
				GPSlat = wifilat;
				GPSlog = wifilog;
				new Thread(new getAddress_list(GPSlat, GPSlog, showtype, showname)).start();
				break;
			case 13888:
				// getads is empty after any failure (showNoPlaces), which makes the no-data panel
				// appear.
				prosslay.setVisibility(View.GONE);
				showads.clear();
				showads.addAll(getads);
				if(showads.size()==0){
					nodatalay.setVisibility(View.VISIBLE);
				}
				adpter.notifyDataSetChanged();
				break;
			}
		}
    };
    
    Location location;
    /**
     * Both branches start the same Wi-Fi lookup on a background thread.
     */
    protected void reget_No_GPS() {
    	LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean enable0 = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!enable0) {
			Thread thread = new Thread(new GetLocationByWifi());
			thread.start();
			return;
		} else {
			Thread thread = new Thread(new GetLocationByWifi());
			thread.start();
		}
	}

	/**
	 * GPS on uses GpsLocationUtil with handlergps as the callback. GPS off but network on uses the
	 * Wi-Fi lookup. Both off shows a dialog and starts no query, so the spinner stays.
	 */
	protected void regetGPS() {
		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean enable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enable) {
			boolean enable0 = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!enable0) {
				// 没开GPS
				GPSTip();
				System.out.println(">>>>>>>>>>>这里提醒GPS");
				return;
			} else { // get By wifi
				Thread thread = new Thread(new GetLocationByWifi());
				thread.start();
			}
		} else {
			nGpsLocationUtil = GpsLocationUtil.getInstance(this);
			nGpsLocationUtil.getLocation(handlergps);
		}
	}

	public void GPSTip() {
		new AlertDialog.Builder(this).setTitle("无法获取位置")
				.setMessage("未开启定位服务，请在“设置-定位服务”中开启ACME照片定位功能。")
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancel clears the shared Cons.GPSTip flag.
						Cons.GPSTip = false;
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).show();
	}
	/**
	 * Runs off the main thread because requestLocation makes a blocking HTTP call.
	 */
	class GetLocationByWifi implements Runnable {

		public void run() {
			LocationManager loctionManger = (LocationManager) Get_place.this.getSystemService(Context.LOCATION_SERVICE);
			// Stored in the field for handler case 6000; may be null if no network fix is known.
			location = loctionManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			requestWIFILocation();
		}
	}
	private String wifilat,wifilog;
	/**
	 * Builds {"version","host","wifi_towers":[{"mac_address","ssid"}]} from the currently
	 * connected access point and posts it to the location service.
	 */
	private void requestWIFILocation() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String mac = wifiInfo.getMacAddress();
		String ssid = wifiInfo.getSSID();
		JSONArray array = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("mac_address", mac);
			jsonObj.put("ssid", ssid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		array.put(jsonObj);
		JSONObject jo = createJSONObject("wifi_towers", array);
		try {
			requestLocation(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONObject createJSONObject(String towername, JSONArray array) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("version", "1.1.0");
			obj.put("host", "maps.google.com");
			obj.put(towername, array);
		} catch (JSONException e) {
		}

		return obj;
	}

	/**
	 * Posts the JSON, reads the whole response, and keeps location.latitude/longitude as strings.
	 * Only success returns early; any exception falls through to showNoPlaces, so the spinner is
	 * replaced by an empty list rather than left running. The finally block shuts the client down
	 * on both paths.
	 */
	private void requestLocation(JSONObject object) throws JSONException {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://www.google.com/loc/json");
		try {
			StringEntity se = new StringEntity(object.toString());
			post.setEntity(se);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();

			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();

			while (result != null) {
				sb.append(result);
				result = br.readLine();
			}

			// For example {"location":{"latitude":31.2,"longitude":121.4}} gives wifilat "31.2"
			// and wifilog "121.4".
			JSONObject json = new JSONObject(sb.toString());
			JSONObject location = json.getJSONObject("location");
			wifilat = location.getDouble("latitude") + "";
			wifilog = location.getDouble("longitude") + "";
			
			// Sent only after both fields are written, since case 8000 reads them.
			handlergps.sendEmptyMessage(8000);
			
			return;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		showNoPlaces();
	}

	private void showNoPlaces() {
		getads = new ArrayList<Address>();
		handlergps.sendEmptyMessage(13888);
	}
	
	
	/**
	 * Its constructor runs on the caller's thread and caches the coordinates in SplashActivity, so
	 * the next opening of this screen skips the location lookup.
	 */
	class getAddress_list implements Runnable{
		String lat,log,type,name;
		public getAddress_list(String lat,String log,String type,String name) {
			this.lat = lat;
			this.log = log;
			this.type = type;
			this.name = name;
			SplashActivity.XW_lat = lat;
			SplashActivity.XW_log = log;
		}
		@Override
		public void run() {
			String url0 = "http://maps.example/mtmpfile/API/google/ditu/get_place_by_gps.php?lat=#LA&long=#LG&types=#T&name=#N&radius=1000&export=xml";
			try {
				// Only the name is URL-encoded; lat, log and type are inserted as they are. An
				// empty type gives "types=" and an empty name gives "name=".
				url0 = url0.replace("#LA", lat).replace("#LG", log).replace("#T", type).replace("#N", URLEncoder.encode(name, "UTF-8"));
				System.out.println("》》地点"+url0);
				InputStream inStream = UrlConnectionUtil.getRequest(url0);
				getads = parseXml(inStream);
				handlergps.sendEmptyMessage(13888);
			} catch (Exception e) {
				e.printStackTrace();
				showNoPlaces();
			}
		}
	}
	
	/**
	 * Each data element becomes an Address filled from its lat, lng, name and address children and
	 * is added at its end tag. Tags outside a data element are ignored because ad is null there.
	 * For example, <data><lat>1</lat><name>A</name></data> gives an Address with lat "1", name
	 * "A", and lng and address unset. The stream is closed even when parsing throws.
	 */
	private ArrayList<Address> parseXml(InputStream inputStream) throws Exception {
		ArrayList<Address> ads = null;
		Address ad = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list exists only once START_DOCUMENT is seen.
				ads = new ArrayList<Address>();
				break;
			case XmlPullParser.START_TAG:
				if ("result".equals(parser.getName())) {
					// Skips the result element's text.
					parser.nextText();
				}
				if ("data".equals(parser.getName())) {
					ad = new Address();
				}
				if (ad != null) {
					if ("lat".equals(parser.getName())) {
						ad.setLat(parser.nextText());
					}
					if ("lng".equals(parser.getName())) {
						ad.setLng(parser.nextText());
					}
					if ("name".equals(parser.getName())) {
						ad.setName(parser.nextText());
					}
					if ("address".equals(parser.getName())) {
						ad.setAddress(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("data".equals(parser.getName())) {
					ads.add(ad);
					ad = null;
				}
				break;
			}
			eventType = parser.next();
		}
		} finally {
			inputStream.close();
		}
		return ads;
	}
	
	/**
	 * Displays the activity's showads list directly, showing only each place's name.
	 */
	class ListAdpter extends BaseAdapter{
		ArrayList<Address> ads;
		Context context;
		public ListAdpter(ArrayList<Address> ads,Context context) {
			super();
			this.ads = ads;
			this.context = context;
		}
		@Override
		public int getCount() {
			return ads.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View showView = null;
			final Address address = ads.get(position);
			CustomView vhold;
			// A recycled row reuses the holder stored in its tag, avoiding another inflate and
			// findViewById.
			if(convertView == null){
				vhold = new CustomView();
				showView = LayoutInflater.from(context).inflate(R.layout.place_item, null);
				vhold.NameText = (TextView) showView.findViewById(R.id.placename);
				showView.setTag(vhold);
			}else{
				vhold = (CustomView) convertView.getTag();
				showView = convertView;
			}
			vhold.NameText.setText(address.getName());
			return showView;
		}
		class CustomView{
			TextView NameText;
		}
	}
}
