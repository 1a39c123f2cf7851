package com.dortabex.center.ui.widget;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopKey;
import com.dortabex.center.bean.DragLinearLayoutPositionInfo;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.UpdateTimeCache;
import com.dortabex.center.ui.adapter.ItemMarker;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key-mapping editor panel. Key views are kept in SparseArrays keyed by integer codes, and clicks,
 * touches and drag callbacks are routed back into this view.
 */
public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.DirectionDragListener, DragView.DragListener{

	/**
	 * Static, so every instance shares one listener, and the last one assigned wins.
	 */
	private static ActionListener backClickListener;

	private static class KeyInfo {
		public int index;
		public String label;
		public int count;
		public KeyInfo(int paramKeyCode, String paramString, int paramCount){
			this.index = paramKeyCode;
			this.label = paramString;
			this.count = paramCount;
		}
	}
	/**
	 * In onSlotChanged, row is the key looked up in BetopKeyRegistry.keyMap, and column is the
	 * index into imageViews and dragViews.
	 */
	private static class KeyBinding {
		private int flags;
		private int row;
		private int[] extras;
		private int column;
		private int span;

		public KeyBinding(int paramRow, int paramColumn, int paramSpan) {
			this.row = paramRow;
			this.column = paramColumn;
			this.span = paramSpan;
		}

		public KeyBinding(int paramRow, int paramColumn, int paramSpan,
				int[] paramExtras) {
			this.row = paramRow;
			this.column = paramColumn;
			this.span = paramSpan;
			this.extras = paramExtras;
		}
		
		public int getRow(){
			return row;
		}
		public int getColumn(){
			return column;
		}
		public int getSpan(){
			return span;
		}
	}
	private static class KeyEntry {
		public int keyCode;
		public String name;
		public int iconRes;
		public int action;

		public KeyEntry(int paramKeyCode, String paramName, int paramDrawable,
				int paramAction) {
			this.keyCode = paramKeyCode;
			this.name = paramName;
			this.iconRes = paramDrawable;
			this.action = paramAction;
		}
	}
	
	
	/**
	 * Static, like keyNames below, so the value is shared by every instance of the view.
	 */
	public static boolean enableFlag = true;
	public static Map<Integer, String> keyNames = new HashMap<Integer, String>();
	
	interface SlotCallback {
		void onSlotChanged(KeyBinding keyBinding, int paramType);
	}
	public interface ActionListener {
		void onAction();
	}

	public TextView infoText;
	public TextView tipText;
	public KeyMappingData.KeyTemplate selectedKeyTemplate;
	private InterceptFrameLayout leftFrame;
	private InterceptFrameLayout rightFrame;
	private InterceptFrameLayout bottomLayer;
	private InterceptFrameLayout dragViewContainer4;
	private InterceptFrameLayout centerFrame;
	private InterceptFrameLayout dragViewContainer6;
	private View dividerView;
	private RelativeLayout centerLayout;
	private RelativeLayout layoutSecond;
	private RelativeLayout layoutThird;
	private ProgressBar progressBar;
	private RelativeLayout panelFour;
	private InterceptRelativeLayout relativeLayout;
	public ImageView keyImage;
	private Drawable buttonBgDefault;
	private Drawable bgSelected;
	private Drawable bgNormal;
	private NoScrollViewPager viewPager;
	private ArrayList<View> pageViews;
	private PagerAdapter pagerAdapter;
	private String[] pageTitles;
	private SlidingTabLayout tabLayout;
	private View routinePage;
	private View tabContentB;
	private View contentView;
	private InterceptLinearLayout interceptLinear;
	private LinearLayout linearContent;
	private ScrollViewExt scrollView;
	private ImageView arrowLeftIcon;
	private ImageView arrowDown;
	private ImageView keyExpImage;
	private ImageView arrowImage;
	private boolean initialized;
	private int screenWidth;
	private int screenHeight;
	private float xScale;
	private boolean betopFound;
	private TextView descriptionText2;
	private TextView hintText;
	private TextView clearText;
	private TextView addText;
	private InjectKeyManager injectManager;
	private TextView statusText;
	private LinearLayout layoutKeyMode;
	private LinearLayout layoutKeyboard;
	private LinearLayout listLayout;
	private RelativeLayout layoutPanel;
	private RelativeLayout layoutSwitch;
	private RelativeLayout combinationContainer;
	private RelativeLayout distinguishRegion;
	private RelativeLayout combinationButton;
	private RelativeLayout layoutThree;
	private RecyclerView recyclerView;
	public ImageView lbYImage;
	private ImageView teamSportsIcon;
	private ImageView teamNomlIcon;
	private ImageView syncIcon;
	private TextView addTeam;
	private TextView delectTeam;
	private TextView keyOne;
	private TextView keyOne2;
	private TextView keyTwo;
	private TextView keyTwo2;
	private TextView labelJ;
	private RelativeLayout addTeamLayout;
	private TextView addTeamConfirmText;
	private TextView comboHintText;
	private TextView countLabelC;
	private TextView countLabelD;
	private int firstKeyCode;
	private int lastIndex;
	private NoScrollView leftScroll;
	private NoScrollView rightScroll;
	private TagLayout tagContainer;
	private LinearLayout bottomLayout;
	private boolean blockTouch;
	private float dragOffset;
	private RelativeLayout bottomLayout2;
	private ItemTouchHelper itemTouchHelper;
	private com.dortabex.center.ui.adapter.EditableTagAdapter listAdapter;
	private RenameView renameView;
	private WindowManager.LayoutParams renameLayoutParams;
	private DelectView deleteView;
	private NewAddView newAddView;
	private ImageView badgeIconA;
	private ImageView badgeIconB;
	private ImageView badgeIconC;
	private TextView badgeText;
	private RelativeLayout bannerLayout;
	private TextView bannerTextA;
	private TextView bannerTextB;
	private LoginTip loginTip;
	private String accountName;
	private RelativeLayout rlLogin;
	private RelativeLayout clickSynch;
	private RelativeLayout rowLayoutC;
	private LinearLayout rowContainerA;
	private LinearLayout rowContainerB;
	public ImageView centerImage;
	private DirectionDragView rightRockerLeft;
	private DirectionDragView rightRockerRight;
	private int buttonWidth;
	private int buttonHeight;
	private ImageCompareView compareView;
	private String templateName;
	private TextView compareClickView;
	private RotateAnimation spinAnimation;
	private int mode;
	private ComboDispatcher activeTask;
	private float lastAxisX;
	private float lastAxisY;
	private KeyMappingData.KeyTemplate currentTemplate;
	private int pressedIndex;
	private int loadMode;
	private KeyMappingData.JoystickTemplate currentJoystickTemplate;
	private RelativeLayout nativeLayout;
	private ImageView backButton;
	private ImageView previewIconB;
	private String keyExampleUrl;
	private RelativeLayout cardLayoutA;
	private RelativeLayout cardLayoutB;
	private RelativeLayout cardLayoutC;
	private boolean isKeyBound;
	private int delayTime;
	private WebView webView;
	private RelativeLayout webLayout;
	private ProgressBar webProgress;
	private boolean moved;
	private RelativeLayout cancelLayout;
	private ImageView actionCancel;
	private DirectionDragView leftRockerUp;
	private DirectionDragView leftRockerDown;
	private DirectionDragView leftRockerLeft;
	private DirectionDragView leftRockerRight;
	private DirectionDragView rightRockerUp;
	private DirectionDragView buttonBView;
	public ImageView iconD;
	public ImageView iconE;
	public ImageView iconF;
	public ImageView iconG;
	public ImageView iconH;
	public ImageView iconI;
	public ImageView iconJ;
	public ImageView iconK;
	public ImageView iconL;
	public ImageView iconM;
	public ImageView iconN;
	public ImageView iconO;
	public ImageView iconP;
	public boolean dragActive;
	public InterceptFrameLayout overlayLayout;

	public boolean dirty;
	public boolean autoRepeat = true;
	private Map<Integer, KeyMappingData.Position> positionMap = new HashMap<>();
	private String currentAppName = "";
	DragLinearLayoutPositionInfo positionInfo;
	/**
	 * Holds 153 codes, the same count as keyNameArray. The two line up by position: index 0 is
	 * 1001 with "KEY_A", and 1155..1164 are "EXKEY1".."EXKEY10". Add or remove entries in both
	 * arrays at the same index.
	 */
	private int[] keyArray = { 1001, 1002, 1003, 1004, 1020, 1021, 1022, 1023, 3006, 4007, 1012, 5018, 6009, 1013, 1008, 1007,
								1026, 1005, 1009, 1015, 1014, 2135, 2132, 2133, 2130, 3150, 3149, 3148, 3147, 4211, 4208, 4209, 4214, 5264,
								5267, 5266, 5269, 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014,
								2015, 2016, 2017, 2018, 2019, 2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031, 1080,
								1081, 1082, 1083, 1084, 1085, 1086, 1087, 1088, 1090, 1091, 1092, 1093, 1094, 1095, 1096, 1097, 1104, 1098,
								1099, 1100, 1101, 1102, 1103, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117,
								1118, 1119, 1120, 1121, 1122, 1123, 1124, 1125, 1126, 1127, 1141, 1142, 1143, 1144, 1130, 1128, 1129, 1131,
								1132, 1133, 1134, 1136, 1135, 1137, 1138, 1139, 1140, 1145, 1146, 1147, 1148, 1149, 1150, 1151, 1152, 1153,
								1154, 1155, 1156, 1157, 1158, 1159, 1160, 1161, 1162, 1163, 1164 };
	private String[] keyNameArray = { "KEY_A", "KEY_B", "KEY_X", "KEY_Y", "KEY_C",
				"KEY_D", "KEY_Z", "KEY_ATTACK", "KEY_L1", "KEY_L2",
				"KEY_THUMB_L", "KEY_R1", "KEY_R2", "KEY_THUMB_R",
				"KEY_RIGHT", "KEY_DOWN", "KEY_LEFT", "KEY_UP",
				"ROCKET_L", "ROCKET_R", "KEY_SELECT", "GROUP_L1_A",
				"GROUP_L1_B", "GROUP_L1_X", "GROUP_L1_Y", "GROUP_L2_A",
				"GROUP_L2_B", "GROUP_L2_X", "GROUP_L2_Y", "GROUP_R1_A",
				"GROUP_R1_B", "GROUP_R1_X", "GROUP_R1_Y", "GROUP_R2_A",
				"GROUP_R2_B", "GROUP_R2_X", "GROUP_R2_Y", "KEY_A_MULTI_2",
				"KEY_A_MULTI_3", "KEY_A_MULTI_4", "KEY_A_MULTI_5",
				"KEY_B_MULTI_2", "KEY_B_MULTI_3", "KEY_B_MULTI_4",
				"KEY_B_MULTI_5", "KEY_X_MULTI_2", "KEY_X_MULTI_3",
				"KEY_X_MULTI_4", "KEY_X_MULTI_5", "KEY_Y_MULTI_2",
				"KEY_Y_MULTI_3", "KEY_Y_MULTI_4", "KEY_Y_MULTI_5",
				"KEY_L1_MULTI_2", "KEY_L1_MULTI_3", "KEY_L1_MULTI_4",
				"KEY_L1_MULTI_5", "KEY_L2_MULTI_2", "KEY_L2_MULTI_3",
				"KEY_L2_MULTI_4", "KEY_L2_MULTI_5", "KEY_R1_MULTI_2",
				"KEY_R1_MULTI_3", "KEY_R1_MULTI_4", "KEY_R1_MULTI_5",
				"KEY_R2_MULTI_2", "KEY_R2_MULTI_3", "KEY_R2_MULTI_4",
				"KEY_R2_MULTI_5", "A+B", "A+X", "A+Y", "A+LS", "A+RS",
				"A+LEFT", "A+RIGHT", "A+UP", "A+DOWN", "B+X", "B+Y",
				"B+LS", "B+RS", "B+LEFT", "B+RIGHT", "B+UP", "B+DOWN",
				"X+Y", "X+LS", "X+RS", "X+LEFT", "X+RIGHT", "X+UP",
				"X+DOWN", "Y+LS", "Y+RS", "Y+LEFT", "Y+RIGHT", "Y+UP",
				"Y+DOWN", "LB+LT", "LB+LS", "LB+RB", "LB+RT", "LB+RS",
				"LB+LEFT", "LB+RIGHT", "LB+UP", "LB+DOWN", "LT+LS",
				"LT+RB", "LT+RT", "LT+RS", "LT+LEFT", "LT+RIGHT",
				"LT+UP", "LT+DOWN", "LS+LEFT", "LS+RIGHT", "LS+UP",
				"LS+DOWN", "RB+LS", "RB+RT", "RB+RS", "RB+LEFT",
				"RB+RIGHT", "RB+UP", "RB+DOWN", "RT+LS", "RT+RS",
				"RT+LEFT", "RT+RIGHT", "RT+UP", "RT+DOWN", "RS+LEFT",
				"RS+RIGHT", "RS+UP", "RS+DOWN", "LEFT+RIGHT", "LEFT+UP",
				"LEFT+DOWN", "RIGHT+UP", "RIGHT+DOWN", "UP+DOWN",
				"EXKEY1", "EXKEY2", "EXKEY3", "EXKEY4", "EXKEY5",
				"EXKEY6", "EXKEY7", "EXKEY8", "EXKEY9", "EXKEY10" };

	/**
	 * This is exactly keyArray from index 21 to 142 (122 codes), from 2135 ("GROUP_L1_A") to 1154
	 * ("UP+DOWN"). It leaves out the 21 single keys before it and EXKEY1..10 after it. Keep it in
	 * step with keyArray.
	 */
	private int[] keyCodesSubset = { 2135, 2132, 2133, 2130, 3150, 3149, 3148, 3147, 4211, 4208, 4209, 4214, 5264, 5267, 5266, 5269,
								2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014, 2015, 2016, 2017,
								2018, 2019, 2020, 2021, 2022, 2023, 2024, 2025, 2026, 2027, 2028, 2029, 2030, 2031, 1080, 1081, 1082, 1083,
								1084, 1085, 1086, 1087, 1088, 1090, 1091, 1092, 1093, 1094, 1095, 1096, 1097, 1104, 1098, 1099, 1100, 1101,
								1102, 1103, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117, 1118, 1119, 1120,
								1121, 1122, 1123, 1124, 1125, 1126, 1127, 1141, 1142, 1143, 1144, 1130, 1128, 1129, 1131, 1132, 1133, 1134,
								1136, 1135, 1137, 1138, 1139, 1140, 1145, 1146, 1147, 1148, 1149, 1150, 1151, 1152, 1153, 1154 };

	private Map<String,Object> keyDataMap = new HashMap<>();
	
	public SparseArray<ImageView> imageViews = new SparseArray<>();
	public SparseArray<View> views = new SparseArray<>();
	public SparseArray<VirtualImageView> virtualImageViews = new SparseArray<>();
	public SparseArray<DragView> dragViews = new SparseArray<>();
	private Map<Integer,Bitmap> bitmapCache = new HashMap<>();

	public int currentLayer = 1;

	private int alpha = 100;
	private int alphaMax = 100;
	private int defaultAlpha;
	/**
	 * Field initializers run in declaration order, so alphaMax must be declared above this line.
	 * Both currentAlpha and defaultAlpha start at 100.
	 */
	private int currentAlpha = defaultAlpha = alphaMax;
	private Map<Integer, TextView> tabNameViews = new HashMap<>();
	private Map<Integer, View> tabViews = new HashMap<>();
	private String currentTemplateKey;
	
	private Context context;
	private List<String> templateNames = new ArrayList<>();
	private List<String> keyLabelsB = new ArrayList<>(); 
	private Gson gson = new Gson();
	private WindowManager windowManager;
	private List<View> hiddenViews = new ArrayList<>();
	private List<String> keyComboList = new ArrayList<>();
	private List<String> addedKeyNames = new ArrayList<>();
	private List<TeamView> teamViews = new ArrayList<>();
	private Map<String,Integer> comboCodeMap = new HashMap<>();
	private List<Integer> comboKeys = new ArrayList<>();
	private List<String> pendingKeyNames = new ArrayList<>();
	private boolean autoSwitch = true;
	private List<GameAreaBean> gameAreas = new ArrayList<>();
	private List<Integer> copiedKeyCodes = new ArrayList<>();
	private Map<String, List<FpsVirtualSwitchView>> fpsSwitchMap = new HashMap<>();
	private List<KeyEntry> comboEntries = new ArrayList<>();
	/**
	 * -1 means no key has been recorded yet.
	 */
	private int lastClickedCode = -1;
	private List<KeyInfo> keyEntries = new ArrayList<>();
	private boolean firstLoad = true;
	/**
	 * Highlights the view for a slot. Type 1 applies identityMatrix2, which leaves colours
	 * unchanged, and any other type applies the brightening identityMatrix.
	 */
	private SlotCallback keyActionListener = new SlotCallback() {

		@Override
		public void onSlotChanged(KeyBinding keyBinding, int paramType) {
			BetopKey keyData = com.dortabex.center.ui.gatt.BetopKeyRegistry.keyMap.get(keyBinding.getRow());
			// Keys whose flag has bit 2 set find their view through findKeyView. All others are
			// found by column.
			if(keyData != null && (keyData.getFlag() & 2) == 2) {
				ImageView paramView = findKeyView(keyBinding, paramType);
				applyColorFilter(paramView, paramType == 1 ? identityMatrix2 : identityMatrix);
			} else {
				ImageView keyView = imageViews.get(keyBinding.getColumn());
				if(keyView == null) return;
				// A hidden ImageView means the key is shown as a DragView instead, so the filter
				// goes onto the drag view's image.
				if(keyView.getVisibility() == View.VISIBLE) {
					applyColorFilter(keyView, paramType == 1 ? identityMatrix2 : identityMatrix);
				} else {
					DragView dragView = dragViews.get(keyBinding.getColumn());
					if(dragView != null) {
						applyColorFilter(dragView.getDragView(),paramType == 1 ? identityMatrix2 : identityMatrix);
					}
				}
			}
			// Only type 0 updates lastClickedCode, and rows 0x6a and 0x6b never do.
			if(keyBinding.getRow() != 0x6a && keyBinding.getRow() != 0x6b && paramType == 0) {
				lastClickedCode = keyBinding.getRow();
			}
		}
	};
	
	/**
	 * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
	 * posts it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private List<DragLinearLayout> dragLayouts = new ArrayList<>();
	/**
	 * Tab click handler for recommended templates. Every tab name is first reset to white, and the
	 * clicked tab is set to red after the loop.
	 */
	private View.OnClickListener recommendClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					try {
						for(Map.Entry<Integer, TextView> entry:tabNameViews.entrySet()){
							entry.getValue().setTextColor(getResources().getColor(com.dortabex.center.R.color.cl_while));
							// A tab's view id is also used as its position in
							// getJoystickTemplateList(), so tab ids must be list indexes.
							if(paramView.getId() == entry.getKey()){
								KeyMappingData data = null;
								// The mode picks the mapping set: 4 uses virtual, 2 uses single,
								// and anything else uses the general recommendations.
								if(mode == 4){
									data = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
								}else if(mode == 2){
									data = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
								}else{
									data = InjectKeyManager.recommendMappings.get(currentTemplateKey);
								}
								final KeyMappingData.JoystickTemplate jt = data.getJoystickTemplateList().get(paramView.getId());
								hintText.setText(jt.getDescription());
								final Map<String,String> keyphoto = jt.getKeyphoto();
								// The example image is shown for the first keyphoto key contained
								// in AppConfig.userIdText that has a non-empty URL. Earlier
								// non-matching entries may hide it, but the break stops later ones
								// from hiding it again.
								if(keyphoto != null && !TextUtils.isEmpty(AppConfig.userIdText)){
									for(String photo: keyphoto.keySet()){
										if(AppConfig.userIdText.contains(photo)){
											keyExampleUrl = keyphoto.get(photo);
											if(!TextUtils.isEmpty(keyExampleUrl)){
												keyExpImage.setVisibility(View.VISIBLE);
												Glide.with(ZApplication.getAppContext()).load(keyExampleUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(keyExpImage);
												break;
											}else{
												keyExpImage.setVisibility(View.GONE);
											}
										}else{
											keyExpImage.setVisibility(View.GONE);
										}
									}
								}else{
									keyExpImage.setVisibility(View.GONE);
								}
								// The cached copy is applied only if it is downloaded and the
								// server's modify time is not newer. Otherwise the template is
								// fetched again.
								boolean flag = UpdateTimeCache.getInstance().isNewerThanCached(jt.getTemplateName(), jt.getModifyTime());
								if(InjectKeyManager.getInstance().isTemplateDownloaded(jt.getTemplateName()) && !flag){
									// A combo value of 0 leaves the current team mode unchanged.
									if(data.getCombo() != 0) {
										setTeamMode(data.getCombo());
									}
									// Cleared before applyKeyTemplate so the freshly loaded layout
									// does not count as a user drag.
									dragActive = false;
									currentJoystickTemplate = jt;
									applyKeyTemplate(jt.getKeyTemplate(),true,false,data.getIsShowKeyBtn(),1);
									showTipShort(ResourceUtils.getString(com.dortabex.center.R.string.key_use_ok));
									loadTeamViews();
									showRecommendTab();
									templateName = jt.getTemplateName();
									refreshTemplateView();
								}else{
									downloadTemplate(jt.getTemplateId(),data,jt);
								}
							}
						}
						((TextView)paramView.findViewById(com.dortabex.center.R.id.tab_name)).setTextColor(getResources().getColor(com.dortabex.center.R.color.color_fff61818));
					} catch (Exception e) {
						LogUtils.d("KeyAdapterView initRecommendView err" + e);
					}
				}
	};
	/**
	 * Listener for draggable FPS switch views. The key panel is hidden while one is being dragged
	 * and shown again when the drag ends.
	 */
	private DragAutoTextView.AutoTextDragListener fpsSwitchListener = new DragAutoTextView.AutoTextDragListener() {
	
		@Override
		public void onDragStart(DragAutoTextView dragAutoTextView, int x, int y) {
			hideKeyPanel();
		}
	
		@Override
		public void onPositionChanged(DragAutoTextView dragAutoTextView, int x, int y) {
			FpsVirtualSwitchView fpsView = (FpsVirtualSwitchView) dragAutoTextView;
			KeyMappingData.FpsSwitchKey[] fpsKeys =  fpsView.getFpsSwitchKeys();
			// Only the first switch key's position is updated, so a non-null array must hold at
			// least one element.
			if (fpsKeys != null) {
				KeyMappingData.Position position = fpsKeys[0].getPosition();
				position.setX(x);
				position.setY(y);
				// The position now holds the dropped coordinates, so the drag is no longer active.
				dragActive = false;
			}
		}
	
		@Override
		public void onDragging(DragAutoTextView dragAutoTextView, int x, int y) {
		}
	
		@Override
		public void onDragEnd(DragAutoTextView dragAutoTextView, int x, int y) {
			showKeyPanel();
		}
	
		@Override
		public void onItemClick(DragAutoTextView dragAutoTextView) {
			FpsVirtualSwitchView fpsView = (FpsVirtualSwitchView) dragAutoTextView;
			// Clicking a switch acts like clicking the DragView registered under the same key
			// code. Nothing happens if there is none.
			DragView dragView = dragViews.get(fpsView.getKeycode());
			if (dragView != null) {
				onClickView(dragView);
			}
		}
	
	};
	private int currentKey = -2;
	// Color matrix that adds 200 to the red, green and blue channels
	public final float[] identityMatrix = { 
			1.0F,0.0F,0.0F,0.0F,200.0F, 
			0.0F,1.0F,0.0F,0.0F,200.0F, 
			0.0F,0.0F,1.0F,0.0F,200.0F, 
			0.0F,0.0F,0.0F,1.0F,0.0F };
	/**
	 * Identity colour matrix. Type 1 in onSlotChanged uses it to restore a key's normal colours.
	 */
	public final float[] identityMatrix2 = { 
			1.0F,0.0F,0.0F,0.0F,0.0F, 
			0.0F,1.0F,0.0F,0.0F,0.0F, 
			0.0F,0.0F,1.0F,0.0F,0.0F, 
			0.0F,0.0F,0.0F,1.0F,0.0F };
}
