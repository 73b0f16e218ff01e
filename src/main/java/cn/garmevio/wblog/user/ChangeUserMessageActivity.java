/*
 * Screen for editing the signed-in user's profile: nickname, signature, sex, a province and city
 * location, and the avatar picture. onCreate fills the views from Intent extras, builds a province
 * name-to-code table, and loads city lists from the bundled "mycity" asset through Configuration.
 * Edits collect in fields (sex, userName, userSign, lid), and the commit button sends them from a
 * worker thread through ChangeUserMessageService. An avatar change runs the camera or the gallery,
 * then a crop activity, through onActivityResult request codes 1, 0 and 2, and uploads the cropped
 * JPEG with UserMessageService. Worker threads report back only by message codes to the handler,
 * which updates the UI on the main thread.
 */
package cn.garmevio.wblog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.service.AsyncLoadImageService;
import cn.garmevio.wblog.user.citydata.Configuration;
import cn.garmevio.wblog.user.img.RoundedCornerImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChangeUserMessageActivity extends Activity {
	/**
	 * Message codes the commit worker thread sends to handler; success closes the screen, while
	 * error keeps it open for another try.
	 */
	private static final int MESSAGE_SUCCESS = 1; // 提交信息成功
	private static final int MESSAGE_ERROR = 2; // 提交信息错误
	/**
	 * Message codes sent by the avatar upload thread started in onActivityResult.
	 */
	private static final int CHANGE_USER_ICON_SUCCESS = 6;// 修改头像成功
	private static final int CHANGE_USER_ICON_ERROR = 7;// 修改头像错误

	private Button backButton; // 返回按钮
	private Button commitButton; // 确认按钮
	private TextView userLoginNameText; // 登录名
	private EditText userNameText; // 昵称
	private EditText userSignText; // 个性签名
	private ImageView userIconView; // 用户头像
	private ImageView changeIconView; // 修改头像提示
	private ToggleButton boyButton; // 男
	private ToggleButton grilButton; // 女
	private Spinner provinceSpinner; // 省份Spinner
	private Spinner citySpinner; // 城市Spinner
	private Button updateicon;

	/**
	 * Cities of the province currently loaded into citySpinner; each setCitySpinner call replaces
	 * it, and onCreate searches it to find the position of the saved city.
	 */
	private List<CityData> cityDatas; // 城市列表
	private ChangeUserMessageService changeUserMessageService;
	private ProgressDialog progressDialog;

	private String pocoId;
	private String userName;
	private String sex;
	private String userSign;
	private String location;
	private String province;
	private String userIcon;
	private String userLoginName;
	/**
	 * Location code that commit sends. Picking a province sets it to the province code, and
	 * picking a city with a non-empty id then sets it to that id, so it holds the most specific
	 * choice.
	 */
	private String lid; // 二级地址
	/**
	 * Local path that AsyncLoadImageService returned for the current avatar. It stays null if no
	 * icon was given or loading failed, and the handler rewrites and shows the new avatar only
	 * when it is set.
	 */
	private String userIconUri;
	/**
	 * Index of the saved city in cityDatas; it stays 0 when no city id matches.
	 */
	private int cityPosition;

	/**
	 * True until the province spinner's first selection callback. That callback skips reloading
	 * the cities, so the city chosen in onCreate is kept.
	 */
	private boolean initCity = true;
	/**
	 * Cropped bitmap from the last crop result; the handler reads it later to build the 64-pixel
	 * copy.
	 */
	private Bitmap myBitmap;
	/**
	 * Camera output target, chosen before the camera starts and read back when request code 1
	 * returns.
	 */
	private Uri pictureUri;
	private File pictureFile;
	private ProgressBar changeIconProgressBar;
	private AsyncLoadImageService asyncLoadImageService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeusermessage);

		// List order is the spinner order. Every name here must also be a key in provinceMap, or
		// selecting it leaves lid null.
		provinceList.add("请选择");
		provinceList.add("广东");
		provinceList.add("北京");
		provinceList.add("天津");
		provinceList.add("辽宁");
		provinceList.add("吉林");
		provinceList.add("山西");
		provinceList.add("上海");
		provinceList.add("湖北");
		provinceList.add("海南");
		provinceList.add("四川");
		provinceList.add("陕西");
		provinceList.add("香港");
		provinceList.add("河北");
		provinceList.add("河南");
		provinceList.add("黑龙江");
		provinceList.add("山东");
		provinceList.add("内蒙古");
		provinceList.add("江苏");
		provinceList.add("安徽");
		provinceList.add("甘肃");
		provinceList.add("浙江");
		provinceList.add("江西");
		provinceList.add("湖南");
		provinceList.add("贵州");
		provinceList.add("云南");
		provinceList.add("新疆");
		provinceList.add("宁夏");
		provinceList.add("青海");
		provinceList.add("西藏");
		provinceList.add("广西");
		provinceList.add("福建");
		provinceList.add("台湾");
		provinceList.add("澳门");
		provinceList.add("其他");
		provinceList.add("海外");
		provinceList.add("海外其他");

		// Maps each name to its location code, with the placeholder mapped to an empty code.
		// onCreate also searches it by value to turn a stored code back into a name.
		provinceMap.put("请选择", "");
		provinceMap.put("广东", "101029");
		provinceMap.put("北京", "101001");
		provinceMap.put("天津", "101002");
		provinceMap.put("辽宁", "101009");
		provinceMap.put("吉林", "101008");
		provinceMap.put("山西", "101014");
		provinceMap.put("上海", "101003");
		provinceMap.put("湖北", "101019");
		provinceMap.put("海南", "101031");
		provinceMap.put("四川", "101022");
		provinceMap.put("陕西", "101015");
		provinceMap.put("香港", "101033");
		provinceMap.put("河北", "101005");
		provinceMap.put("河南", "101006");
		provinceMap.put("黑龙江", "101007");
		provinceMap.put("山东", "101010");
		provinceMap.put("内蒙古", "101011");
		provinceMap.put("江苏", "101012");
		provinceMap.put("安徽", "101013");
		provinceMap.put("甘肃", "101016");
		provinceMap.put("浙江", "101017");
		provinceMap.put("江西", "101018");
		provinceMap.put("湖南", "101020");
		provinceMap.put("贵州", "101021");
		provinceMap.put("云南", "101023");
		provinceMap.put("新疆", "101024");
		provinceMap.put("宁夏", "101025");
		provinceMap.put("青海", "101026");
		provinceMap.put("西藏", "101027");
		provinceMap.put("广西", "101028");
		provinceMap.put("福建", "101030");
		provinceMap.put("台湾", "101032");
		provinceMap.put("澳门", "101034");
		provinceMap.put("其他", "101035");
		provinceMap.put("海外", "102001");
		provinceMap.put("海外其他", "102002");

		// Current profile values passed in by the caller; edits overwrite these fields later, and
		// commit sends them.
		Intent intent = getIntent();
		this.pocoId = intent.getStringExtra("POCO_ID");
		this.userName = intent.getStringExtra("USER_NAME");
		this.sex = intent.getStringExtra("USER_SEX");
		this.userSign = intent.getStringExtra("USER_SIGN");
		this.location = intent.getStringExtra("USER_LOCATION");
		this.userLoginName = intent.getStringExtra("USER_LOGIN_NAME");
		this.userIcon = intent.getStringExtra("USER_ICON");

		changeUserMessageService = new ChangeUserMessageService();

		System.out.println(">>>>>>>>>>>");
		changeIconProgressBar = (ProgressBar) findViewById(R.id.change_user_icon_progressBar);

		userIconView = (ImageView) findViewById(R.id.user_message_icon);
		changeIconView = (ImageView) findViewById(R.id.change_icon_tip);
		userNameText = (EditText) findViewById(R.id.user_name);
		userSignText = (EditText) findViewById(R.id.user_sign);
		commitButton = (Button) findViewById(R.id.conmit_button);
		userLoginNameText = (TextView) findViewById(R.id.userLoginName);
		boyButton = (ToggleButton) findViewById(R.id.boy_button);
		grilButton = (ToggleButton) findViewById(R.id.girl_button);

		updateicon = (Button) findViewById(R.id.updateusericon);
		// Long login names are cut for display: a 20-character name becomes its first 12
		// characters plus "...", 15 characters in all.
		if (this.userLoginName.length() > 18) {
			userLoginName = userLoginName.substring(0, 12) + "...";
		}
		userNameText.setText(userName);
		// The signature is set only as a hint, so the field starts empty and commit keeps the old
		// signature unless the user types a new one.
		userSignText.setHint(userSign);
		userLoginNameText.setText(userLoginName);

		provinceSpinner = (Spinner) findViewById(R.id.user_province);
		citySpinner = (Spinner) findViewById(R.id.user_city);
		backButton = (Button) findViewById(R.id.back_button);

		asyncLoadImageService = new AsyncLoadImageService(this);
		// 用户头像不为空时异步加载头像
		if (userIcon != null) {
			// Resolving the icon path runs off the main thread, and decoding and setting the
			// bitmap is posted back with runOnUiThread because views can only be touched there.
			// Any failure is swallowed and the default image stays.
			new Thread(new Runnable() {
				public void run() {
					try {
						userIconUri = asyncLoadImageService.getUri(userIcon);
						runOnUiThread(new Runnable() {
							public void run() {
								userIconView.setImageBitmap(RoundedCornerImage.getRoundedCornerBitmap(BitmapFactory.decodeFile(userIconUri)));
							}
						});
					} catch (Exception e) {
						;
					}
				}
			}).start();
		}

		// Only the exact value "男" selects the first button; any other value, null included,
		// selects the second.
		if ("男".equals(sex)) {
			boyButton.setChecked(true);

		} else {
			grilButton.setChecked(true);

		}

		// The two toggles are kept mutually exclusive by hand, and sex holds the value sent on
		// commit.
		boyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				boyButton.setChecked(true);
				grilButton.setChecked(false);
				sex = "男";
			}
		});
		grilButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				boyButton.setChecked(false);
				grilButton.setChecked(true);
				sex = "女";
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});

		commitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// An empty field keeps the value received from the Intent rather than sending a
				// blank.
				if (!"".equals(userNameText.getText().toString()))
					userName = userNameText.getText().toString();
				if (!"".equals(userSignText.getText().toString()))
					userSign = userSignText.getText().toString();

				// The texts are read above on the main thread before the worker starts. The
				// handler dismisses this dialog on either result.
				progressDialog = ProgressDialog.show(
						ChangeUserMessageActivity.this, "", "正在保存...");
				progressDialog.setCancelable(true);

				(new Thread(new Runnable() {

					public void run() {
						try {
							// Network call on the worker thread; both a false result and an
							// exception become MESSAGE_ERROR.
							boolean isChanged = changeUserMessageService
									.changeUserMessage(pocoId, sex,
											userName, lid,
											userSign);
							if (isChanged) {
								handler.sendEmptyMessage(MESSAGE_SUCCESS);
							} else {
								handler.sendEmptyMessage(MESSAGE_ERROR);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(MESSAGE_ERROR);
						}
					}
				})).start();

			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, provinceList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(adapter);
		System.out.println("location>>>" + location);
		// A six-character location is taken as a province code: its name is found by reverse
		// lookup in provinceMap and that province's cities are loaded. Any other location is
		// treated as a city id, and readFile2 supplies its parent code.
		if (location.length() == 6) {
			Iterator ir = (Iterator) provinceMap.entrySet().iterator();
			while (ir.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) ir
						.next();
				if (entry.getValue().equals(location)) {
					province = entry.getKey();
				}
			}

			provinceSpinner.setSelection(provinceList
					.indexOf(province));
			setCitySpinner(location);
		} else {
			InitCityData initCityData = null;
			Configuration config = new Configuration(handler);
			try {
				initCityData = config.readFile2(
						getAssets().open("mycity"), location);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// With no parent code, the city list is loaded with an empty code.
			if (initCityData.getPid() == null) {
				setCitySpinner("");
			} else {
				setCitySpinner(initCityData.getPid());
			}

			// Reverse lookup of the parent code gives the province name to select. The loop below
			// then finds the saved city's index in the freshly loaded list.
			Iterator ir2 = provinceMap.entrySet().iterator();
			while (ir2.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) ir2
						.next();
				if (entry.getValue()
						.equals(initCityData.getPid())) {
					province = entry.getKey();
				}
			}
			for (int i = 0; i < cityDatas.size(); i++) {
				if (cityDatas.get(i).getCityId().equals(location)) {
					cityPosition = i;
				}
			}

			provinceSpinner.setSelection(provinceList
					.indexOf(province));
			citySpinner.setSelection(cityPosition);
		}

		provinceSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Every callback sets lid to the picked province's code, but the city list is
					// rebuilt only from the second call on. The first call reports the selection
					// made above.
					public void onItemSelected(
							AdapterView<?> parent, View view,
							int position, long id) {
						String province = (String) parent
								.getItemAtPosition(position);
						// The placeholder entry gives an empty code here.
						lid = provinceMap.get(province);
						if (!initCity) {
							setCitySpinner(lid);
						}
						initCity = false;

					}

					public void onNothingSelected(
							AdapterView<?> parent) {

					}
				});

		citySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(
							AdapterView<?> parent, View view,
							int position, long id) {
						CityData cityData = (CityData) parent
								.getItemAtPosition(position);
						// Entries with an empty id leave lid at the province code.
						if (!"".equals(cityData.getCityId())) {
							lid = cityData.getCityId();
						}
					}

					public void onNothingSelected(
							AdapterView<?> parent) {

					}
				});

		// The same three-choice dialog is attached to this button, the hint image and the avatar
		// itself. Choice 0 starts the camera with request code 1, and choice 1 starts the gallery
		// picker with request code 0.
		updateicon.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				new AlertDialog.Builder(ChangeUserMessageActivity.this)
						.setTitle("修改头像")
						.setItems(
								new String[] { "拍照", "用户相册", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent getImage = null;
										switch (which) {
										case 0: {
											// The camera is started only when the external storage
											// directory exists; otherwise choice 0 does nothing.
											if (Environment
													.getExternalStorageDirectory()
													.exists()) {
												File pictureFileDir = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/pocoPhoto");
												if (!pictureFileDir
														.exists()) {
													pictureFileDir
															.mkdir();
												}
												getImage = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												// A timestamped file name under pocoPhoto gives each
												// shot a new file. The camera writes there because
												// of the output extra, and pictureFile is kept for
												// the result.
												pictureFile = new File(
														pictureFileDir,
														"" + System.currentTimeMillis()
																+ ".jpg");
												pictureUri = Uri
														.fromFile(pictureFile);
												getImage.putExtra(
														"output",
														pictureUri);
												startActivityForResult(
														getImage, 1);
											}
										}
											break;
										case 1:
											getImage = new Intent(
													"android.intent.action.GET_CONTENT");
											getImage.addCategory("android.intent.category.OPENABLE");
											getImage.setType("image/*");
											startActivityForResult(
													getImage, 0);
											break;
										case 2:
											dialog.dismiss();
											break;
										}
									}
								}).show();
			}
		});

		changeIconView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				new AlertDialog.Builder(ChangeUserMessageActivity.this)
						.setTitle("修改头像")
						.setItems(
								new String[] { "拍照", "用户相册", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent getImage = null;
										switch (which) {
										case 0: {
											if (Environment
													.getExternalStorageDirectory()
													.exists()) {
												File pictureFileDir = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/pocoPhoto");
												if (!pictureFileDir
														.exists()) {
													pictureFileDir
															.mkdir();
												}
												getImage = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												pictureFile = new File(
														pictureFileDir,
														"" + System.currentTimeMillis()
																+ ".jpg");
												pictureUri = Uri
														.fromFile(pictureFile);
												getImage.putExtra(
														"output",
														pictureUri);
												startActivityForResult(
														getImage, 1);
											}
										}
											break;
										case 1:
											getImage = new Intent(
													"android.intent.action.GET_CONTENT");
											getImage.addCategory("android.intent.category.OPENABLE");
											getImage.setType("image/*");
											startActivityForResult(
													getImage, 0);
											break;
										case 2:
											dialog.dismiss();
											break;
										}
									}
								}).show();
			}
		});
		userIconView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				new AlertDialog.Builder(ChangeUserMessageActivity.this)
						.setTitle("修改头像")
						.setItems(
								new String[] { "拍照", "用户相册", "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent getImage = null;
										switch (which) {
										case 0: {
											if (Environment
													.getExternalStorageDirectory()
													.exists()) {
												File pictureFileDir = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/pocoPhoto");
												if (!pictureFileDir
														.exists()) {
													pictureFileDir
															.mkdir();
												}
												getImage = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												pictureFile = new File(
														pictureFileDir,
														"" + System.currentTimeMillis()
																+ ".jpg");
												pictureUri = Uri
														.fromFile(pictureFile);
												getImage.putExtra(
														"output",
														pictureUri);
												startActivityForResult(
														getImage, 1);
											}
										}
											break;
										case 1:
											getImage = new Intent(
													"android.intent.action.GET_CONTENT");
											getImage.addCategory("android.intent.category.OPENABLE");
											getImage.setType("image/*");
											startActivityForResult(
													getImage, 0);
											break;
										case 2:
											dialog.dismiss();
											break;
										}
									}
								}).show();
			}
		});
	}

	/**
	 * Loads the cities for the given location code from the mycity asset and swaps in a new
	 * adapter, which resets the city selection. ArrayAdapter shows each CityData through its
	 * toString. The parameter is a code, not a name, and an empty string is passed when no parent
	 * code is known.
	 */
	private void setCitySpinner(String province) {
		Configuration config = new Configuration(handler);
		try {
			cityDatas = config.readFile(getAssets().open("mycity"), province);
		} catch (IOException e) {
			e.printStackTrace();
		}

		ArrayAdapter<CityData> cityAdapter = new ArrayAdapter<CityData>(this,
				R.layout.spinner, cityDatas);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
	}

	/**
	 * Drives the avatar chain. The gallery result (0) and the camera result (1) both launch a
	 * square 300 by 300 crop that returns its bitmap in the extras under request code 2, and code
	 * 2 saves and uploads that bitmap. Results other than RESULT_OK are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent getImage = null;
			switch (requestCode) {
			case 0:
				getImage = new Intent("com.android.camera.action.CROP");
				getImage.setData(data.getData());
				getImage.putExtra("crop", "true");
				getImage.putExtra("aspectX", 1);
				getImage.putExtra("aspectY", 1);
				getImage.putExtra("outputX", 300);
				getImage.putExtra("outputY", 300);
				getImage.putExtra("noFaceDetection", true);
				getImage.putExtra("return-data", true);
				startActivityForResult(
						Intent.createChooser(getImage, "裁剪"), 2);
				break;
			case 1: {
				getImage = new Intent("com.android.camera.action.CROP");
				// The camera file is inserted into MediaStore so the crop activity gets a content
				// Uri; if that fails, the user is told and the chain stops.
				try {
					getImage.setData(Uri.parse(android.provider.MediaStore.Images.Media
							.insertImage(this.getContentResolver(),
									pictureFile.getAbsolutePath(), null, null)));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "修改头像失败", Toast.LENGTH_SHORT).show();
					break;
				}

				getImage.putExtra("crop", "true");
				getImage.putExtra("aspectX", 1);
				getImage.putExtra("aspectY", 1);
				getImage.putExtra("outputX", 300);
				getImage.putExtra("outputY", 300);
				getImage.putExtra("return-data", true);
				startActivityForResult(Intent.createChooser(getImage, "修剪"), 2);
			}
				break;

			case 2:
				Bundle bundle = data.getExtras();

				if (bundle != null) {
					myBitmap = (Bitmap) bundle.getParcelable("data");
					// The crop is written as JPEG at quality 80 to a timestamped file in the app
					// cache, and the upload sends that file's name with it.
					final File file = new File(getCacheDir(),
							"" + System.currentTimeMillis() + ".jpg");
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							fileOutputStream);
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					final UserMessageService userMessageService = new UserMessageService();

					// The handler hides the progress bar again for both icon outcomes; a non-null
					// path from the service counts as success.
					changeIconProgressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							try {
								String userIconPath = userMessageService
										.changeUserIcon(pocoId, file.getName(),
												file);
								if (userIconPath != null) {
									handler.sendEmptyMessage(CHANGE_USER_ICON_SUCCESS);
								} else {
									handler.sendEmptyMessage(CHANGE_USER_ICON_ERROR);
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(CHANGE_USER_ICON_ERROR);
							}
						}
					}).start();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Field initializers run before onCreate, so both collections exist when onCreate fills them.
	 */
	private HashMap<String, String> provinceMap = new HashMap<String, String>();
	private ArrayList<String> provinceList = new ArrayList<String>();

	/**
	 * Created as an Activity field, so it runs on the main thread and lets worker threads reach
	 * the UI.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message message) {
			switch (message.what) {
			case MESSAGE_SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(ChangeUserMessageActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				// Result code 99 tells the caller that the profile was saved.
				setResult(99);
				finish();
				break;
			case MESSAGE_ERROR:
				progressDialog.dismiss();
				Toast.makeText(ChangeUserMessageActivity.this, "修改失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_USER_ICON_SUCCESS:
				changeIconProgressBar.setVisibility(View.INVISIBLE);
				// Scales the crop so its longer side is 64 pixels, keeping the aspect ratio. For
				// example, 300 by 200 gives bitScale 1.5, bitWidth 64 and bitHeight (int)(64 /
				// 1.5) = 42, so the scales are 64/300 and 42/200. A square 300 by 300 takes the
				// else branch and becomes 64 by 64.
				if (userIconUri != null) {
					int width = myBitmap.getWidth();
					int height = myBitmap.getHeight();
					float scaleW;
					float scaleH;
					int bitWidth;
					int bitHeight;
					float bitScale = (float) width / height;
					if (width > height) {
						bitWidth = 64;
						bitHeight = (int) (bitWidth / bitScale);
						scaleW = (float) bitWidth / width;
						scaleH = (float) bitHeight / height;
					} else {
						bitHeight = 64;
						bitWidth = (int) (bitHeight * bitScale);
						scaleW = (float) bitWidth / width;
						scaleH = (float) bitHeight / height;
					}

					Matrix matrix = new Matrix();
					matrix.postScale(scaleW, scaleH);

					Bitmap resizeBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
							width, height, matrix, true);
					FileOutputStream fileOutputStream = null;
					try {
						// The small copy overwrites the local file that held the old avatar, then
						// is shown with rounded corners.
						fileOutputStream = new FileOutputStream(userIconUri);
					} catch (FileNotFoundException e) {
					}
					resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							fileOutputStream);
					try {
						fileOutputStream.close();
					} catch (IOException e) {
					}

					userIconView
							.setImageBitmap(RoundedCornerImage
									.getRoundedCornerBitmap(resizeBitmap));

				}

				break;

			case CHANGE_USER_ICON_ERROR:
				changeIconProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(ChangeUserMessageActivity.this, "修改头像失败",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
