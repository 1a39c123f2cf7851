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
import android.annotation.TargetApi;
import android.util.AttributeSet;
import com.dortabex.center.R;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.common.prefs.PrefStore;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.utils.DeviceUtils;
import com.dortabex.center.utils.IdUtils;
import com.dortabex.center.utils.KeyBitmapUtil;
import com.dortabex.center.utils.KeyNameUtils;
import android.text.Html;
import android.view.LayoutInflater;
import com.dortabex.center.business.manager.FpsModeManager;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import com.dortabex.center.bean.GuideMaskEntity;
import com.dortabex.center.bean.ZFpsTip;
import com.dortabex.center.ui.adapter.ViewPagerAdapter;
import com.dortabex.center.utils.BagInfoProvider;
import android.graphics.PixelFormat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;
import com.dortabex.center.listener.ProgressListener;
import com.dortabex.center.ui.adapter.EditableTagAdapter;
import com.dortabex.center.ui.adapter.TemplateTouchCallback;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.RomUtils;
import java.util.Collections;
import android.support.annotation.NonNull;
import java.util.Iterator;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.NetworkHelper;
import com.dortabex.center.business.network.http.core.ResponseCallback;
import com.dortabex.center.business.network.http.core.request.RequestBuilder;
import com.dortabex.center.business.network.http.core.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.application.AppContext;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.dortabex.center.utils.MainUtils;
import android.view.animation.LinearInterpolator;
import com.dortabex.center.ui.fragment.SubPageLauncher;
import com.dortabex.center.utils.DialogUtils;
import android.support.annotation.IdRes;
import com.dortabex.center.utils.DrawableBitmapUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;
import com.dortabex.center.utils.DrawableUtils;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.squareup.otto.Subscribe;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.GattJoystickEvent;
import com.dortabex.center.business.otto.RockerEvent;
import com.dortabex.center.tpgbox.GamepadBean;
import android.util.DisplayMetrics;
import android.view.Display;
import com.dortabex.center.bean.WeaponsDepot;
import android.os.Message;
import android.webkit.JavascriptInterface;
import com.dortabex.center.common.prefs.PrefsManager;
import com.dortabex.center.ui.gatt.BitPosTable;
import com.dortabex.center.ui.widget.newkeysetting.NewKeyRockerSettingView;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.SystemUtils;

/**
 * Key-mapping editor panel. Key views are kept in SparseArrays keyed by integer codes, and clicks,
 * touches and drag callbacks are routed back into this view.
 */
public class KeyAdapterView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ItemMarker, DirectionDragView.OnDirectionListener, DragView.OnDragActionListener{

	/**
	 * Static, so every instance shares one listener, and the last one assigned wins.
	 */
	private static OnBackClickListener backClickListener;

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
	 * In onSlotChanged, row is the key looked up in BetopKeyCache.keysByCode, and column is the
	 * index into imageViews and dragViews.
	 */
	private static class KeyBinding {
		private int flags;
		private int row;
		private int[] extras;
		private int column;
		private int span;
		// ComboDispatcher reads row, column, span and extras as command, param, mask and codes
		private int command;
		private int param;
		private int mask;
		private int[] codes;

		public KeyBinding(int paramRow, int paramColumn, int paramSpan) {
			this.row = paramRow;
			this.column = paramColumn;
			this.span = paramSpan;
			this.command = paramRow;
			this.param = paramColumn;
			this.mask = paramSpan;
		}

		public KeyBinding(int paramRow, int paramColumn, int paramSpan,
				int[] paramExtras) {
			this(paramRow, paramColumn, paramSpan);
			this.extras = paramExtras;
			this.codes = paramExtras;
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

        public int getCommand() {
            return command;
        }

        public int getParam() {
            return param;
        }

        public int getMask() {
            return mask;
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
	public interface OnBackClickListener {
		void onBackClick();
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
	// The guide page that showGuidePage loaded; only links on its host stay in the WebView.
	private String guideUrl;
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

	/**
	 * FloatWindowActivity lights the pad's held keys on this editor. It names each key's library
	 * icon by these fields, and finds a placed key through keyViews by its own codes, 4096 (A) to
	 * 4150 (R2+Y); PAD_KEY_CODES pairs those codes with this view's key codes.
	 */
	public ImageView buttonA, buttonB, buttonX, buttonY, buttonL1, buttonL2, buttonR1, buttonR2, buttonSelect,
			buttonThumbL, buttonThumbR, dpadUp, dpadDown, dpadLeft, dpadRight, leftStick, rightStick,
			comboL1A, comboL1B, comboL1X, comboL1Y, comboL2A, comboL2B, comboL2X, comboL2Y,
			comboR1A, comboR1B, comboR1X, comboR1Y, comboR2A, comboR2B, comboR2X, comboR2Y;
	public final PadKeyViews keyViews = new PadKeyViews();
	private static final int[][] PAD_KEY_CODES = {{4096, 1001}, {4105, 1002}, {4112, 1003}, {4104, 1004},
			{4101, 3006}, {4102, 4007}, {4114, 5018}, {4103, 6009}, {4119, 1014}, {4117, 1012}, {4118, 1013},
			{4097, 1005}, {4099, 1007}, {4098, 1026}, {4100, 1008}, {4113, 1009}, {4120, 1015},
			{4129, 2135}, {4130, 2132}, {4131, 2133}, {4132, 2130}, {4133, 3150}, {4134, 3149}, {4135, 3148},
			{4136, 3147}, {4137, 4211}, {4144, 4208}, {4145, 4209}, {4146, 4214}, {4147, 5264}, {4148, 5267},
			{4149, 5266}, {4150, 5269}};

	/** The placed key's image for a float-window code; null for an unknown code or a key not placed. */
	public class PadKeyViews {
		public ImageView get(int padCode) {
			for (int[] pair : PAD_KEY_CODES) {
				if (pair[0] == padCode) {
					DragView dragView = dragViews.get(pair[1]);
					return dragView == null ? null : dragView.getDragView();
				}
			}
			return null;
		}
	}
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
			BetopKey keyData = com.dortabex.center.ui.gatt.BetopKeyCache.keysByCode.get(keyBinding.getRow());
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
									// Cleared before setTemplate so the freshly loaded layout
									// does not count as a user drag.
									dragActive = false;
									currentJoystickTemplate = jt;
									setTemplate(jt.getKeyTemplate(),true,false,data.getIsShowKeyBtn(),1);
									showTipShort(ResourceUtils.getString(com.dortabex.center.R.string.key_use_ok));
									loadTeamViews();
									showRecommendTab();
									templateName = jt.getTemplateName();
									showHintText();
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
	private DragAutoTextView.OnDragListener fpsSwitchListener = new DragAutoTextView.OnDragListener() {
	
		@Override
		public void onDragStart(DragAutoTextView dragAutoTextView, int x, int y) {
			hideKeyPanel();
		}
	
		@Override
		public void onDragMove(DragAutoTextView dragAutoTextView, int x, int y) {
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
		public void onDragBegin(DragAutoTextView dragAutoTextView, int x, int y) {
		}
	
		@Override
		public void onDragEnd(DragAutoTextView dragAutoTextView, int x, int y) {
			showKeyPanel();
		}
	
		@Override
		public void onPress(DragAutoTextView dragAutoTextView) {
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
    public ImageView iconImage;
    public ImageView badgeImage;
    public ImageView indicatorImage;
    public ImageView previewImage;
    public ImageView markerImage;
    private TextView labelText;

    public interface OnActionListener {
        void onAction();
    }
    public TextView nameText;
    public TextView descriptionText;
    public ImageView mMouseLayout;
    public ImageView teamL1B, teamL2A, teamL2B, teamL2X, teamL2Y, teamR1A, teamR1B, teamR1X, teamR1Y, teamR2A, teamR2B, teamR2X, teamR2Y;
    private RelativeLayout quasiHeartLayout;
    private TextView teamText;
    // Identity 4x5 color matrix
    public final float[] identityColorMatrix = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

	public final float[] colorMatrix = new float[]{1.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F,
            1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F,
            0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F,
            0.0F};
	private Map<Integer, KeyMappingData.Position> keyPositions = new HashMap<>();
    public KeyMappingData.KeyTemplate keyTemplate;
    private InterceptRelativeLayout interceptLayout;


    // Identity color matrix
    public final float IDENTITY_MATRIX_2[] = {
            1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 0f,
            1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f
    };
    private InterceptFrameLayout absoluteLayout;
    public ImageView thirdImage;
    public ImageView secondImage;
    private int leftRockerRadius;
    private int minRockerRadius = 100;
    /**
     * Both radii start at minRockerRadius (100). This works only because minRockerRadius is
     * declared above: field initializers run in textual order, so moving it below would leave both
     * radii at 0.
     */
    private int rightRockerRadius = leftRockerRadius = minRockerRadius;
    private DirectionDragView rightRockerDown;
    private ProgressBar loadingBar;
    public ImageView mainIcon;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView topIcon;
    public ImageView bottomIcon;
    /**
     * 已设置键集合
     **/
    private List<String> setKeyNames = new ArrayList<>();
    public  ImageView markImage, tipImage, stateImage, switchImage;


    /**
     * Static, so the value is shared by every instance.
     */
    public static boolean defaultEnabled = true;
    private RelativeLayout tabOverlayLayout;
    private DirectionDragView rockerRBTN;
    private DirectionDragView rockerLeft, rockerRight;
    private InterceptFrameLayout extraFrame;
    private View extraView;
    public ImageView hintImage;
    public ImageView cursorImage;
    public ImageView shadowImage;
    public ImageView modeIcon,settingIcon,layerIcon,helpIcon;
    private RelativeLayout collimatorLayout;
    private InterceptFrameLayout dragContainer;
    private InterceptFrameLayout interceptLayer;
    private InterceptFrameLayout overlayLayer;
    private InterceptFrameLayout mMouseHotKeysView;
    private InterceptFrameLayout mLoadFailView;
    private InterceptFrameLayout mOpenRl2;
    private boolean hasMoved;
    public ImageView guideImage;
    public boolean isDragging;

    private static class KeyItem {
        private int state;
        private int id;
        private int iconRes;
        private int nameRes;
        private int[] linkedIds;

        public KeyItem(int id, int iconRes, int nameRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        public KeyItem(int id, int iconRes, int nameRes, int[] linkedIds) {
            this.id = id;
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.linkedIds = linkedIds;
        }

        public int getId() {
            return id;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    interface OnKeyItemListener {
        void onKeyItem(KeyItem item, int position);
    }

    /**
     * Last stick axis readings; 0 means centered.
     */
    private float lastX = 0, lastY = 0;

    private float yScale;

    public int showKeyBtn = 1;
    public ImageView lbBImage;
    public ImageView ltAImage;
    public ImageView ltBImage;
    public ImageView ltXImage;
    public ImageView ltYImage;
    public ImageView rbAImage;
    public ImageView rbBImage;
    public ImageView rbXImage;
    public ImageView rbYImage;
    public ImageView rtAImage;
    public ImageView rtBImage;
    public ImageView rtXImage;
    public ImageView rtYImage;

    public ImageView iconA;
    public ImageView iconC;
    private TextView bannerText;

    private static class ComboDispatcher {
        private int pressedMask = 0;
        private int pendingMask = 0;
        private int comboMask = 0;
        private final long holdDelay;

        private SparseArray<KeyBinding> groupsByCode = new SparseArray<KeyBinding>();

        private List<KeyBinding> comboGroups = new ArrayList<KeyBinding>();

        /**
         * Runs on the main looper, so delayed callbacks always reach the listener on the UI
         * thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Fires after the hold delay. It clears the key's pressed bits to record that its
                // down has been delivered, and stays silent if a combo claimed the key meanwhile.
                KeyBinding binding = (KeyBinding) msg.obj;
                pressedMask &= ~binding.mask;
                if ((pendingMask & binding.mask) == 0) {
                    listener.onSlotChanged(binding, msg.arg1);
                }
            }
        };

        private SlotCallback listener;

        private int mode;

        /**
         * holdDelay is fixed at 80 ms and combos are taken from the combos array only.
         */
        public ComboDispatcher(KeyBinding[] groups, KeyBinding[] combos, SlotCallback l, int mode_) {
            holdDelay = 80L;
            listener = l;
            mode = mode_;
            indexGroups(groups);
            collectCombos(combos);
        }

        /**
         * A command registered twice keeps the last binding.
         */
        private void indexGroups(KeyBinding[] groups) {
            for (KeyBinding binding : groups) {
                groupsByCode.put(binding.getCommand(), binding);
            }
        }

        /**
         * Splits each combo mask into bytes, low byte first, and totals the BitPosTable.bitPositions
         * entries of each byte. Only masks that total exactly two become combos. A mask of zero or
         * less never enters the loop and is skipped.
         */
        private void collectCombos(KeyBinding[] combos) {
            for (KeyBinding binding : combos) {
                int val = binding.mask;
                int size = 0;
                while (val > 0) {
                    byte[] vals = BitPosTable.bitPositions[val & 255];
                    if (vals != null) {
                        size += vals.length;
                    }
                    val = val >> 8;
                }
                if (size == 2) {
                    comboGroups.add(binding);
                    comboMask |= binding.mask;
                }
            }
        }

        /**
         * Routes one key event for the binding registered under command. Unknown commands are
         * dropped, and bindings whose mask bits are not all combo bits go straight to the
         * listener.
         */
        public void dispatch(int command, final int event) {
            final KeyBinding binding = groupsByCode.get(command);
            if (binding == null) {
                return;
            }

            final int val = binding.getMask();
            if ((comboMask & val) != val) {
                listener.onSlotChanged(binding, event);
                return;

            }

            // In delay mode a single key's down is held back holdDelay ms, so that a second key
            // arriving in that window can turn it into a combo instead.
            boolean delay = mode == 3 || AppConfig.selectedLevel == 2;

            switch (event) {

                case KeyEvent.ACTION_DOWN: {
                    pressedMask |= val;
                    for (final KeyBinding groupBinding : comboGroups) {
                        if ((groupBinding.mask & val) == val && (groupBinding.mask & pressedMask) == groupBinding.mask) {
                            pendingMask |= groupBinding.mask;
                            KeyBinding keyBinding;
                            if (!delay) {
                                // A combo's command packs two key commands in its high and low 16
                                // bits, and this picks the partner of the key just pressed. For
                                // example, with command (1002 << 16) | 1001, pressing 1001 matches
                                // the low half and yields 1002.
                                int lowOctet = (groupBinding.command & 0xFFFF) != command ? groupBinding.command : groupBinding.command >> 16;
                                keyBinding = groupsByCode.get(lowOctet & 0xFFFF);
                                // Without delay the partner's down has already gone out, so it is
                                // released before the combo's down is sent.
                                listener.onSlotChanged(keyBinding, MotionEvent.ACTION_UP);
                            }
                            listener.onSlotChanged(groupBinding, event);
                        }
                    }

                    Message msg = Message.obtain();
                    // what is set to the command so that the matching ACTION_UP can cancel this
                    // message with removeMessages.
                    msg.what = command;
                    msg.arg1 = event;
                    msg.obj = binding;
                    if (delay) {
                        handler.sendMessageDelayed(msg, holdDelay);
                    } else {
                        if ((pendingMask & binding.mask) == 0) {
                            listener.onSlotChanged(binding, event);
                        }
                    }
                }
                break;

                case KeyEvent.ACTION_UP: {
                    // Cancels a delayed down that has not fired yet.
                    handler.removeMessages(command);
                    if ((pendingMask & val) == 0) {
                        // In delay mode, bits still set here mean the key was released within
                        // holdDelay and its down never went out. It is replayed as a 40 ms tap:
                        // down now, up later.
                        if (delay && (pressedMask & val) == val) {
                            listener.onSlotChanged(binding, KeyEvent.ACTION_DOWN);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSlotChanged(binding, KeyEvent.ACTION_UP);
                                }
                            }, 40);
                        } else {
                            listener.onSlotChanged(binding, KeyEvent.ACTION_UP);
                        }
                    } else {
                        // Releases every combo this key belongs to that is still fully pending.
                        // Only this key's bits leave pendingMask, so when the partner is released
                        // its own up is suppressed and the combo is not released twice.
                        for (final KeyBinding groupBinding : comboGroups) {
                            if ((groupBinding.mask & val) == val && (groupBinding.mask & pendingMask) == groupBinding.mask) {
                                listener.onSlotChanged(groupBinding, event);
                            }
                        }
                        pendingMask &= ~val;
                    }
                    pressedMask &= ~val;
                }
                break;

            }
        }
    }

    //js交互方法
    public class JsBridge {
        //获取设备id
        @JavascriptInterface
        public String getDeviceId() {
            return PrefsManager.getInstance().getString("key_device_id", "");
        }

        //获取APP版本号
        @JavascriptInterface
        public int getVesion() {
            Log.d("JsOperation##3", "ApkUtils.getVersionCode(ZApplication.getContext()):" + PackageUtils.getVersionCode(ZApplication.getAppContext()));
            return PackageUtils.getVersionCode(ZApplication.getAppContext());
        }

        /**
         * 以 & 连接的字符串(手柄账号&设备id&APP版本号)
         **/
        @JavascriptInterface
        public String getInfo() {
            // Fields are joined with "&" even when empty, so a missing account gives a string that
            // starts with "&".
            String info = StringUtils.decode(PrefsManager.getInstance().getString("key_account_name", "")) + "&"
                    + PrefsManager.getInstance().getString("key_device_id", "") + "&"
                    + PackageUtils.getVersionCode(ZApplication.getAppContext());
            Log.d("JsOperation##5", info);
            return info;
        }

        @JavascriptInterface
        public void closeWebView() {
            // JavaScript interface calls arrive off the UI thread, so the view change is posted
            // rather than run here.
            ZApplication.post(new Runnable() {
                @Override
                public void run() {
                    showGuidePage(false, null);
                }
            });
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    public KeyAdapterView(Context context, AttributeSet attrs, int defaultStyle, String tableName) {
        super(context, attrs, defaultStyle);

        // Mode must be known first: initKeyBindings, the guide and loadTeamViews all branch on it.
        // initViews must run before showFirstEnterGuide and loadTeamViews, which use the layouts
        // it creates.
        detectDeviceType();
        keyDataMap.clear();

        currentTemplateKey = tableName;

        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        injectManager = InjectKeyManager.getInstance();
        initScreenSize();

        initSupportedKeys();
        initKeyBindings();
        initViews();
        addButtonImages();
        loadCurrentTemplate();
        loadTemplateTabs();

        showFirstEnterGuide();

        loadTeamViews();

        // Falls back to initDirectionViews only when any of the eight direction views was not
        // created by the steps above.
        if (isNullView(leftRockerUp) || isNullView(leftRockerDown) || isNullView(leftRockerLeft) || isNullView(leftRockerRight) ||
                isNullView(rightRockerUp) || isNullView(buttonBView) || isNullView(rightRockerLeft) || isNullView(rightRockerRight)) {
            initDirectionViews();

        }
        firstLoad = false;
    }

    public KeyAdapterView(Context context, String tableName) {
        this(context, null, tableName);
    }

    public KeyAdapterView(Context context, AttributeSet attrs, String tableName) {
        this(context, attrs, 0, tableName);
    }

    private void initSupportedKeys() {

        KeyEntry keyL1 = new KeyEntry(3006, "KEY_L1", R.mipmap.key_lb, 0x1000);
        KeyEntry keyL2 = new KeyEntry(4007, "KEY_L2", R.mipmap.key_lt, 0x2000);
        KeyEntry keyThumbL = new KeyEntry(1012, "KEY_THUMB_L", R.mipmap.key_ls, 0x4000);

        KeyEntry keyR1 = new KeyEntry(5018, "KEY_R1", R.mipmap.key_rb, 0x0100);
        KeyEntry keyR2 = new KeyEntry(6009, "KEY_R2", R.mipmap.key_rt, 0x0200);
        KeyEntry keyThumbR = new KeyEntry(1013, "KEY_THUMB_R", R.mipmap.key_rs, 0x0400);

        KeyEntry keyA = new KeyEntry(1001, "KEY_A", R.mipmap.key_a, 0x0001);
        KeyEntry keyB = new KeyEntry(1002, "KEY_B", R.mipmap.key_b, 0x0002);
        KeyEntry keyX = new KeyEntry(1003, "KEY_X", R.mipmap.key_x, 0x0004);
        KeyEntry keyY = new KeyEntry(1004, "KEY_Y", R.mipmap.key_y, 0x0008);

        KeyEntry keyC = new KeyEntry(1020, "KEY_C", R.mipmap.key_c, 0x80000);
        KeyEntry keyD = new KeyEntry(1021, "KEY_D", R.mipmap.key_d, 0x200000);
        KeyEntry keyZ = new KeyEntry(1022, "KEY_Z", R.mipmap.key_z, 0x100000);
        KeyEntry keyAttack = new KeyEntry(1023, "KEY_ATTACK", R.mipmap.key_attack, 0x400000);


        KeyEntry keyUp = new KeyEntry(1005, "KEY_UP", R.mipmap.key_drap_up, 0x0010);
        KeyEntry keyDown = new KeyEntry(1007, "KEY_DOWN", R.mipmap.key_drap_down, 0x0020);
        KeyEntry keyLeft = new KeyEntry(1026, "KEY_LEFT", R.mipmap.key_drap_left, 0x0040);
        KeyEntry keyRight = new KeyEntry(1008, "KEY_RIGHT", R.mipmap.key_drap_right, 0x0080);

        KeyEntry keySelect = new KeyEntry(1014, "KEY_SELECT", R.mipmap.key_back, 0x20000);

        KeyEntry rockerLeft = new KeyEntry(1009, "ROCKET_L", R.mipmap.key_rocker_l, 0x8000);
        KeyEntry rockerRight = new KeyEntry(1015, "ROCKET_R", R.mipmap.key_rocker_r, 0x0800);

        final KeyEntry[] keyList = {
                keyA, keyB, keyX, keyY, keyC, keyD, keyZ, keyAttack, keyL1, keyL2, keyThumbL, keyR1, keyR2, keyThumbR, keyUp, keyDown, keyLeft, keyRight, keySelect, rockerLeft, rockerRight
        };
        int supportKeys = DeviceInfo.supportKeys;
        // With no support mask, comboEntries stays empty, so isKeyAvailable rejects every
        // non-empty name and hasSupportedKey rejects every named code.
        if (supportKeys == 0) {
            LogUtils.d("There is no set support keyss");
        } else {
            for (int i = 0; i < keyList.length; i++) {
                // An entry is kept only when every bit of its action mask is set in supportKeys.
                // For example, 0x0003 keeps KEY_A (0x0001) and KEY_B (0x0002) but not KEY_X
                // (0x0004).
                if ((keyList[i].action & supportKeys) == keyList[i].action) {
                    comboEntries.add(keyList[i]);
                }
            }
            if (DeviceUtils.hidesRightRocker()) {
                comboEntries.remove(rockerRight);
            }
        }

        keyEntries.clear();
        for (int i = 0; i < 10; i++) {
            // Takes the last ten entries of keyArray and their names; with 25 entries, i = 0..9
            // reads indices 15..24. keyArray needs at least ten entries, and keyNameArray is
            // indexed by keyArray's length, so the two arrays must be the same length.
            KeyInfo info = new KeyInfo(keyArray[keyArray.length + i - 10], keyNameArray[keyArray.length + i - 10], IdUtils.getId("v" + (i + 1)));
            keyEntries.add(info);
        }
    }

    private boolean isKeyAvailable(String name) {

        if (KeyNameUtils.isEmpty(name)) {
            // An empty name is accepted outright except in mode 3. There it falls through to the
            // name lookup below.
            if (mode != 3) {
                return true;
            }
        }

        String key1 = "";
        String key2 = null;

        if (name.contains("GROUP_")) {
            // Assumes the name starts with "GROUP_" (6 characters) and has at least one more
            // underscore. For example, "GROUP_A_B" gives KEY_A and KEY_B.
            String realName = name.substring(6);
            String[] split = realName.split("_");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];
        } else if (name.contains("+")) {


            // Short trigger names are rewritten to the KEY_ names used in comboEntries before
            // splitting. For example, "LB+A" becomes "L1+A", which gives KEY_L1 and KEY_A. The
            // name must contain a '+' with text on both sides.
            if (name.contains("LB")) {
                name = name.replace("LB", "L1");
            }
            if (name.contains("LT")) {
                name = name.replace("LT", "L2");
            }
            if (name.contains("LS")) {
                name = name.replace("LS", "THUMB_L");
            }

            if (name.contains("RB")) {
                name = name.replace("RB", "R1");
            }
            if (name.contains("RT")) {
                name = name.replace("RT", "R2");
            }
            if (name.contains("RS")) {
                name = name.replace("RS", "THUMB_R");
            }

            String[] split = name.split("\\+");
            key1 = "KEY_" + split[0];
            key2 = "KEY_" + split[1];

        } else {
            key1 = stripMultiSuffix(name);
        }

        boolean b = false;
        for (KeyEntry entry : comboEntries) {
            if (entry.name.equals(key1)) {
                b = true;
                break;
            }
        }

        if (!b) {
            return false;
        }
        // For a two-key name, both halves must be supported keys. Otherwise only the first one is
        // checked.
        if (key2 != null) {
            for (KeyEntry entry : comboEntries) {
                if (entry.name.equals(key2)) {
                    return true;
                }
            }
            return false;

        } else {
            return true;
        }
    }

    public boolean hasSupportedKey(int key) {
        String name = findKeyName(key);
        // Codes with no known name count as supported. Named codes must match a keyCode in
        // comboEntries.
        if (KeyNameUtils.isEmpty(name)) {
            return true;
        }
        boolean b = false;
        for (KeyEntry entry : comboEntries) {
            if (entry.keyCode == key) {
                b = true;
                break;
            }
        }
        return b;
    }

    private void initKeyBindings() {

        // Arguments are row, column (the KeyEntry code) and span (the same mask as the KeyEntry
        // action). extras starts with the key's own code, followed by four further codes that
        // findKeyView cycles through.
        KeyBinding keyL1 = new KeyBinding(102, 3006, 0x1000, new int[]{3006, 2016, 2017, 2018, 2019});
        KeyBinding keyL2 = new KeyBinding(104, 4007, 0x2000, new int[]{4007, 2020, 2021, 2022, 2023});
        KeyBinding keyThumbL = new KeyBinding(-10001, 1012, 0x4000);

        KeyBinding keyR1 = new KeyBinding(103, 5018, 0x0100, new int[]{5018, 2024, 2025, 2026, 2027});
        KeyBinding keyR2 = new KeyBinding(105, 6009, 0x0200, new int[]{6009, 2028, 2029, 2030, 2031});
        KeyBinding keyThumbR = new KeyBinding(-10002, 1013, 0x0400);

        KeyBinding keyA = new KeyBinding(96, 1001, 0x0001, new int[]{1001, 2000, 2001, 2002, 2003});
        KeyBinding keyB = new KeyBinding(97, 1002, 0x0002, new int[]{1002, 2004, 2005, 2006, 2007});
        KeyBinding keyX = new KeyBinding(99, 1003, 0x0004, new int[]{1003, 2008, 2009, 2010, 2011});
        KeyBinding keyY = new KeyBinding(100, 1004, 0x0008, new int[]{1004, 2012, 2013, 2014, 2015});

        KeyBinding keyUp = new KeyBinding(19, 1005, 0x0010);
        KeyBinding keyDown = new KeyBinding(20, 1007, 0x0020);
        KeyBinding keyLeft = new KeyBinding(21, 1026, 0x0040);
        KeyBinding keyRight = new KeyBinding(22, 1008, 0x0080);


        KeyBinding keySelect = new KeyBinding(109, 1014, 0x20000);
        KeyBinding rockerLeft = new KeyBinding(106, 1009, 0x8000);
        KeyBinding rockerRight = new KeyBinding(107, 1015, 0x0800);


        KeyBinding xl_la = new KeyBinding(0x600066, 2135, 0x1001);
        KeyBinding xl_lb = new KeyBinding(0x610066, 2132, 0x1002);
        KeyBinding xl_lc = new KeyBinding(0x630066, 2133, 0x1004);
        KeyBinding xl_ld = new KeyBinding(0x640066, 2130, 0x1008);
        KeyBinding xl_ra = new KeyBinding(0x600068, 3150, 0x2001);
        KeyBinding xl_rb = new KeyBinding(0x610068, 3149, 0x2002);
        KeyBinding xl_rc = new KeyBinding(0x630068, 3148, 0x2004);
        KeyBinding xl_rd = new KeyBinding(0x640068, 3147, 0x2008);

        KeyBinding xl_t1 = new KeyBinding(0x600067, 4211, 0x0101);
        KeyBinding xl_t2 = new KeyBinding(0x610067, 4208, 0x0102);
        KeyBinding xl_t3 = new KeyBinding(0x630067, 4209, 0x0104);
        KeyBinding xl_t4 = new KeyBinding(0x640067, 4214, 0x0108);
        KeyBinding xl_rt1 = new KeyBinding(0x600069, 5264, 0x0201);
        KeyBinding xl_rt2 = new KeyBinding(0x610069, 5267, 0x0202);
        KeyBinding xl_rt3 = new KeyBinding(0x630069, 5266, 0x0204);
        KeyBinding xl_rt4 = new KeyBinding(0x640069, 5269, 0x0208);


        final KeyBinding[] keyList = {keyA, keyB, keyX, keyY, keyL1, keyL2, keyThumbL, keyR1, keyR2, keyThumbR,
                keyUp, keyDown, keyLeft, keyRight, keySelect, rockerLeft, rockerRight};

        final KeyBinding[] xlKeys = {xl_la, xl_lb, xl_lc, xl_ld, xl_ra, xl_rb, xl_rc, xl_rd
                , xl_t1, xl_t2, xl_t3, xl_t4, xl_rt1, xl_rt2, xl_rt3, xl_rt4};

        // The dispatcher is built with the current mode, so detectDeviceType must run before this
        // method.
        activeTask = new ComboDispatcher(keyList, xlKeys, keyActionListener, mode);
    }

    private ImageView findKeyView(KeyBinding value, int control) {

        if (control == 0) {

            // The cursor in value.flags lives on the shared binding and carries over between
            // calls. A different key than the last clicked one restarts the search at the first
            // code; the same key resumes where it stopped, wrapping to 0 once past the end.
            if (lastClickedCode != value.getRow()) {
                value.flags = 0;
            } else {
                if(value.flags >= value.extras.length){
                    value.flags = 0;
                }
            }

            // Searches from the cursor to the end, then from 0 up to the cursor, so repeated
            // presses cycle through the visible drag views for this key. value.extras must be
            // non-null on this path.
            for (int i = value.flags; i < value.extras.length; i++) {
                DragView dragView = dragViews.get(value.extras[i]);
                if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                    value.flags = i;
                    return dragView.getDragView();
                }
            }

            for (int i = 0; i < value.flags; i++) {
                DragView dragView = dragViews.get(value.extras[i]);
                if (dragView != null && dragView.getVisibility() == View.VISIBLE) {
                    value.flags = i;
                    return dragView.getDragView();
                }
            }

        } else {

            // This branch does not check visibility and does not wrap. It needs value.flags <
            // extras.length, and each hit moves the cursor one step forward.
            DragView dragView = dragViews.get(value.extras[value.flags]);
            if (dragView != null) {
                value.flags += 1;
                return dragView.getDragView();
            }

        }
        // With no matching drag view, the cursor resets and the key's plain image, looked up by
        // its column code, is used.
        value.flags = 0;
        return imageViews.get(value.getColumn());
    }

    private void detectDeviceType() {
        // Checks run in this order, so a device matching several modes gets the first match.
        // Anything unmatched is mode 1.
        if (DeviceUtils.isMode4()) {
            mode = 4;
        } else if (DeviceUtils.isMode2()) {
            mode = 2;
        } else if (DeviceUtils.isMode3()) {
            mode = 3;

        } else {
            mode = 1;
        }
    }

    private void setSwitchButtonState(int toggleState) {
        // Only state 1 changes anything. Other values leave autoSwitch as it is, and nothing here
        // sets it back to true.
        if (toggleState == 1) {
            autoSwitch = false;
        }
    }

    private void showFirstEnterGuide() {
        boolean firstEnter = PrefStore.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true);
        if (firstEnter) {
            overlayLayout.setVisibility(VISIBLE);
            setInterceptEnabled(false);
            InjectManager.getInstance().onGuideShown();
            overlayLayout.removeAllViews();
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.p_one_one);
            list.add(R.mipmap.p_one_two);
            list.add(R.mipmap.p_one_three);

            // Only mode 1 gets the fourth guide page.
            if (mode == 1) {
                list.add(R.mipmap.p_one_four);
            }
            // The flag is cleared before the guide finishes, so the guide appears only once even
            // if it is never completed.
            PrefStore.getInstance().putBoolean("key_is_first_enter_key_adapter_view", false);
            GuideInjectView guideInjectView = new GuideInjectView(getContext(), list);
            guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
                @Override
                public void onItemClick() {
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility(GONE);
                    relativeLayout.setVisibility(VISIBLE);
                    interceptLinear.setVisibility(VISIBLE);
                    leftFrame.setVisibility(VISIBLE);
                    rightFrame.setVisibility(VISIBLE);
                    restoreLastTab();
                    showCombinationGuide();
                }
            });
            overlayLayout.addView(guideInjectView);
            // The main panes stay hidden behind the overlay until onFinish makes them visible
            // again.
            relativeLayout.setVisibility(INVISIBLE);
            interceptLinear.setVisibility(GONE);
            leftFrame.setVisibility(INVISIBLE);
            rightFrame.setVisibility(INVISIBLE);
            restoreLastTab();
        } else {
            // enableFlag is static and shared by all instances. It is set back to true only on
            // this path.
            enableFlag = true;
            restoreLastTab();
        }
    }

    private void loadTeamViews() {
        try {
            if (addedKeyNames != null && addedKeyNames.size() > 0) {

                if (mode != 2) {
                    bottomLayout.setVisibility(VISIBLE);
                }
                tagContainer.setVisibility(VISIBLE);
                teamViews.clear();

                for (final String name : addedKeyNames) {

                    if (!isKeyAvailable(name)) {
                        continue;
                    }
                    // Every available name must have an entry in comboCodeMap. A missing one
                    // throws on unboxing, and the catch below then ends the whole loop.
                    final int key = comboCodeMap.get(name);
                    final View view1 = dragViews.get(key);
                    // Combos already shown as a visible drag view get no tag.
                    if (view1 != null && view1.getVisibility() == VISIBLE) {
                        continue;
                    }

                    final TeamView teamView = new TeamView(context, name);

                    // Later checks overwrite earlier ones, so the two-direction cases come last
                    // and replace both words. For example, "LEFT+UP" shows as "◀+▲".
                    if (name.contains("LEFT")) {
                        teamView.setTv2(name.replace("LEFT", "◀"));
                    }

                    if (name.contains("RIGHT")) {
                        teamView.setTv2(name.replace("RIGHT", "▶"));
                    }

                    if (name.contains("DOWN")) {
                        teamView.setTv2(name.replace("DOWN", "▼"));
                    }

                    if (name.contains("UP")) {
                        teamView.setTv2(name.replace("UP", "▲"));
                    }

                    if (name.contains("LEFT") && name.contains("RIGHT")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("RIGHT", "▶"));
                    }
                    if (name.contains("LEFT") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("DOWN", "▼"));
                    }
                    if (name.contains("LEFT") && name.contains("UP")) {
                        teamView.setTv2(name.replace("LEFT", "◀").replace("UP", "▲"));
                    }
                    if (name.contains("RIGHT") && name.contains("UP")) {
                        teamView.setTv2(name.replace("RIGHT", "▶").replace("UP", "▲"));
                    }
                    if (name.contains("RIGHT") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("RIGHT", "▶").replace("DOWN", "▼"));
                    }
                    if (name.contains("UP") && name.contains("DOWN")) {
                        teamView.setTv2(name.replace("UP", "▲").replace("DOWN", "▼"));
                    }

                    teamView.setTag(key);
                    views.put(key, teamView);

                    // Posted so the tag has been laid out before its position is read. x and y add
                    // the offsets of its ancestors to reach the tag's center in this view's
                    // coordinates.
                    teamView.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmapCache.put(comboCodeMap.get(name), KeyBitmapUtil.createKeyBitmap(getContext(), teamView.getTeamName()));
                            int x = tagContainer.getLeft() + centerLayout.getLeft() +
                                    relativeLayout.getLeft() + teamView.getLeft() + teamView.getWidth() / 2;
                            int y = tagContainer.getTop() + relativeLayout.getTop() +
                                    viewPager.getTop() + centerLayout.getTop() + teamView.getTop() + teamView.getHeight() / 2;
                            KeyMappingData.Position position = positionMap.get(key);
                            // A saved position places the drag view there and shows it. Otherwise
                            // it is parked at the tag's center and hidden, unless it is already
                            // visible.
                            if (position != null) {
                                addOrUpdateDragView(key, bitmapCache.get(resolveKeyId(key)), (int) positionMap.get(key).getX(),
                                        (int) positionMap.get(key).getY(), getMultiDigit(name));
                                updateViewVisibility(key, true);
                            } else {
                                View vv = dragViews.get(key);
                                if (vv == null || vv.getVisibility() != VISIBLE) {
                                    int[] arr = new int[2];
                                    teamView.getLocationOnScreen(arr);

                                    addOrUpdateDragView(comboCodeMap.get(name), bitmapCache.get(comboCodeMap.get(name)), x, y,null);
                                    updateViewVisibility(comboCodeMap.get(name), false);
                                }
                            }
                        }
                    });

                    teamView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a tag drops every piece of state for that combo, then
                            // rewrites the mapping file. Mode 2 writes to a separate file whose
                            // name ends in "single".
                            bitmapCache.remove(comboCodeMap.get(teamView.getTeamName()));

                            views.remove(comboCodeMap.get(teamView.getTeamName()));
                            dragViews.remove(comboCodeMap.get(teamView.getTeamName()));
                            keyComboList.remove(teamView.getTeamName());
                            addedKeyNames.remove(teamView.getTeamName());
                            teamViews.remove(teamView);
                            tagContainer.removeView(teamView);
                            tagContainer.setData(teamViews);
                            if (mode == 2) {
                                InjectKeyManager.getInstance().writeMappingFile(addedKeyNames, currentTemplateKey + "single");
                            } else {
                                InjectKeyManager.getInstance().writeMappingFile(addedKeyNames, currentTemplateKey);
                            }

                            // With the last combo gone, the tag area and, outside mode 2, the
                            // bottom bar are hidden.
                            if (addedKeyNames.size() == 0) {
                                tagContainer.removeAllViews();
                                tagContainer.setVisibility(GONE);
                                if (mode != 2) {
                                    bottomLayout.setVisibility(GONE);
                                }
                            }

                        }
                    });


                    if (isKeyAvailable(name)) {
                        teamView.setOnTouchListener(this);
                    } else {
                        teamView.setVisibility(INVISIBLE);
                    }

                    teamViews.add(teamView);

                }

                // The tag list is applied 50 ms later through the application rather than straight
                // away.
                ZApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagContainer.setData(teamViews);
                    }
                }, 50);

            } else {
                // With no combos, the tag area and, outside mode 2, the bottom bar stay hidden.
                if (mode != 2) {
                    bottomLayout.setVisibility(GONE);
                }
                tagContainer.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(23)
    private void initViews() {
        // 获取用户名
        accountName = StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
        currentAppName = AppConfig.appName;
        // Inflating with this as the parent attaches the dialog layout, so the findView and
        // bindView calls that follow look inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_adapter_view, this);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        interceptLinear = findView(R.id.bottom_button_layout);
        bottomLayout2 = findView(R.id.handle_layout);
        findViewWithClick(com.dortabex.center.R.id.btn_close, this);
        cancelLayout = findView(R.id.dialog_view);
        actionCancel = (ImageView) findViewWithClick(R.id.action_cancle, this);
        nameText = findView(R.id.action_ok);
        descriptionText = findView(R.id.action_no);
        webView = findView(com.dortabex.center.R.id.tip_webView);
        webLayout = findView(com.dortabex.center.R.id.web_layout);
        webProgress = findView(com.dortabex.center.R.id.tip_progress);
        initWebView();
        findViewWithClick(R.id.save2, this);
        buttonBgDefault = loadDrawable(R.drawable.btn_selector);
        findViewWithClick(R.id.dialog_ok, this);
        bgSelected = loadDrawable(R.drawable.bt_btn_selector_two);
        bgNormal = loadDrawable(R.drawable.bt_btn_selector_three);
        previewIconB = (ImageView) findViewById(R.id.recommend_img);
        cardLayoutB = (RelativeLayout) findViewById(R.id.game_area_layout);
        cardLayoutA = (RelativeLayout) findViewWithClick(R.id.recommend_layout, this);
        cardLayoutC = findView(R.id.no_recommend_layout);
        countLabelC = findView(R.id.key_team_tips);
        addTeamConfirmText = findView(R.id.key_one_tips);
        comboHintText = findView(R.id.key_two_tips);
        badgeIconB = findView(R.id.toast_delect_tip);
        bannerTextA = findView(R.id.toast_top);
        bannerTextB = findView(R.id.toast_top2);
        overlayLayout = findView(R.id.frame);
        combinationContainer = (RelativeLayout) findViewWithClick(R.id.keys_rootview, this);
        backButton = (ImageView) findViewWithClick(R.id.smoothImageView, this);
        // These three pages are inflated with a null parent and are not attached here, so their
        // children must be looked up through the page itself, as with tabContentB below, not
        // through this view.
        routinePage = inflater.inflate(R.layout.keys_single_out, null);
        tabContentB = inflater.inflate(R.layout.keys_zuhe, null);
        contentView = inflater.inflate(R.layout.keys_virtual_layout, null);
        clearText = findView(R.id.clear1);
        badgeText = findView(R.id.describes_tv_key);
        String string = getResources().getString(R.string.key_tip);
        // The tip string resource holds HTML markup, so it is rendered through Html.fromHtml
        // rather than set as plain text.
        badgeText.setText(Html.fromHtml(string));
        clearText.setOnClickListener(this);
        badgeIconA = findView(R.id.key_tips);
        badgeIconC = findView(R.id.login_tips);
        rlLogin = findView(R.id.rl_login);
        syncIcon = findView(R.id.synch_img);
        clickSynch = findView(R.id.click_synch);
        rlLogin.setOnClickListener(this);
        clickSynch.setOnClickListener(this);
        // With no stored account name, only the not-logged-in badge is set. Otherwise the sync
        // button is shown only when the mapping for currentTemplateKey has sync status 0 and a
        // non-empty joystick template list, and the login row is hidden.
        if (TextUtils.isEmpty(accountName)) {
            badgeIconC.setBackgroundResource(R.mipmap.no_login);
        } else {
            if (InjectKeyManager.customMappings != null && InjectKeyManager.customMappings.get(currentTemplateKey) != null) {
                KeyMappingData data = InjectKeyManager.customMappings.get(currentTemplateKey);
                if (data.getSyncTemplateStatus() == 0 && data.getJoystickTemplateList() != null && !data.getJoystickTemplateList().isEmpty()) {
                    clickSynch.setVisibility(VISIBLE);
                }
            }
            badgeIconC.setBackgroundResource(R.mipmap.login);
            rlLogin.setVisibility(GONE);
        }
        // This runs after the account check, so hideLogin hides the login row even when no account
        // name is stored.
        if (AppConfig.hideLogin) {
            rlLogin.setVisibility(GONE);
        }
        badgeIconA.setOnClickListener(this);
        bannerLayout = findView(R.id.describes_layout_key);
        leftFrame = findView(R.id.drag_view_container);
        rightFrame = findView(R.id.drag_view_container2);
        bottomLayer = findView(R.id.drag_view_container3);
        dragViewContainer4 = findView(R.id.drag_view_container4);
        centerFrame = findView(R.id.drag_view_container5);
        dragViewContainer6 = findView(R.id.drag_view_container6);
        progressBar = findView(R.id.progress);
        centerLayout = findView(R.id.rl_keys_factory_container);
        layoutPanel = (RelativeLayout) findViewWithClick(R.id.rl_sb_container, this);
        layoutSwitch = (RelativeLayout) findViewWithClick(R.id.rl_stay_vision, this);
        updateSwitchLayout(true);
        distinguishRegion = (RelativeLayout) findViewWithClick(R.id.distinguish_region, this);
        combinationButton = (RelativeLayout) findViewWithClick(R.id.intelligence_fps_click, this);
        hintText = findView(R.id.key_exp);
        keyExpImage = (ImageView) findViewWithClick(R.id.key_exp_img, this);
        relativeLayout = findView(R.id.llRoot);
        keyOne = findView(R.id.key_one);
        keyTwo = findView(R.id.key_two);
        keyOne2 = findView(R.id.key_one2);
        keyTwo2 = findView(R.id.key_two2);
        // The team-mode controls live in tabContentB, which is not attached, so they are looked up
        // on it directly.
        countLabelD = (TextView) tabContentB.findViewById(R.id.teammode_tv);
        tagContainer = (TagLayout) tabContentB.findViewById(R.id.tag_layout);
        nativeLayout = (RelativeLayout) tabContentB.findViewById(R.id.native_layout);
        bottomLayout = (LinearLayout) tabContentB.findViewById(R.id.line_layout);
        rowContainerA = (LinearLayout) tabContentB.findViewById(R.id.team_sports);
        teamText = (TextView) tabContentB.findViewById(R.id.team_tv);
        rightScroll = (NoScrollView) tabContentB.findViewById(R.id.scroll);
        rowContainerA.setOnClickListener(this);
        rowContainerB = (LinearLayout) tabContentB.findViewById(R.id.team_noml);
        rowContainerB.setOnClickListener(this);
        addTeam = (TextView) tabContentB.findViewById(R.id.add_team);
        addTeam.setOnClickListener(this);
        delectTeam = (TextView) tabContentB.findViewById(R.id.delect_team);
        delectTeam.setOnClickListener(this);
        teamSportsIcon = (ImageView) tabContentB.findViewById(R.id.team_sports_img);
        rowLayoutC = (RelativeLayout) tabContentB.findViewById(R.id.team_layout);
        teamNomlIcon = (ImageView) tabContentB.findViewById(R.id.team_noml_img);
        addTeamLayout = (RelativeLayout) findViewById(R.id.add_team_layout);
        // Each team button's tag must match the key it is stored under in imageViews further down.
        // If one of the two is changed, the other must change with it.
        centerImage = (ImageView) findViewWithTouch(R.id.team_l1_a, this, Integer.valueOf(2135), tabContentB);
        teamL1B = (ImageView) findViewWithTouch(R.id.team_l1_b, this, Integer.valueOf(2132), tabContentB);
        keyImage = (ImageView) findViewWithTouch(R.id.team_l1_x, this, Integer.valueOf(2133), tabContentB);
        this.mMouseLayout = (ImageView) findViewWithTouch(R.id.team_l1_y, this, Integer.valueOf(2130), tabContentB);
        teamL2A = (ImageView) findViewWithTouch(R.id.team_l2_a, this, Integer.valueOf(3150), tabContentB);
        teamL2B = (ImageView) findViewWithTouch(R.id.team_l2_b, this, Integer.valueOf(3149), tabContentB);
        teamL2X = (ImageView) findViewWithTouch(R.id.team_l2_x, this, Integer.valueOf(3148), tabContentB);
        teamL2Y = (ImageView) findViewWithTouch(R.id.team_l2_y, this, Integer.valueOf(3147), tabContentB);
        teamR1A = (ImageView) findViewWithTouch(R.id.team_r1_a, this, Integer.valueOf(4211), tabContentB);
        teamR1B = (ImageView) findViewWithTouch(R.id.team_r1_b, this, Integer.valueOf(4208), tabContentB);
        teamR1X = (ImageView) findViewWithTouch(R.id.team_r1_x, this, Integer.valueOf(4209), tabContentB);
        teamR1Y = (ImageView) findViewWithTouch(R.id.team_r1_y, this, Integer.valueOf(4214), tabContentB);
        teamR2A = (ImageView) findViewWithTouch(R.id.team_r2_a, this, Integer.valueOf(5264), tabContentB);
        teamR2B = (ImageView) findViewWithTouch(R.id.team_r2_b, this, Integer.valueOf(5267), tabContentB);
        teamR2X = (ImageView) findViewWithTouch(R.id.team_r2_x, this, Integer.valueOf(5266), tabContentB);
        teamR2Y = (ImageView) findViewWithTouch(R.id.team_r2_y, this, Integer.valueOf(5269), tabContentB);
        // In mode 2 on a screen that is not large, the sixteen team buttons are hidden and never
        // put into imageViews, so looking up any of their key codes there returns null. In every
        // other case they are registered under the same codes used as their tags.
        if (mode == 2 && !DeviceUtils.isLargeScreen()) {
            centerImage.setVisibility(GONE);
            teamL1B.setVisibility(GONE);
            keyImage.setVisibility(GONE);
            this.mMouseLayout.setVisibility(GONE);
            teamL2A.setVisibility(GONE);
            teamL2B.setVisibility(GONE);
            teamL2X.setVisibility(GONE);
            teamL2Y.setVisibility(GONE);
            teamR1A.setVisibility(GONE);
            teamR1X.setVisibility(GONE);
            teamR1B.setVisibility(GONE);
            teamR1Y.setVisibility(GONE);
            teamR2A.setVisibility(GONE);
            teamR2B.setVisibility(GONE);
            teamR2X.setVisibility(GONE);
            teamR2Y.setVisibility(GONE);
        } else {
            imageViews.put(2135, centerImage);
            imageViews.put(2132, teamL1B);
            imageViews.put(2133, keyImage);
            imageViews.put(2130, this.mMouseLayout);
            imageViews.put(3150, teamL2A);
            imageViews.put(3149, teamL2B);
            imageViews.put(3148, teamL2X);
            imageViews.put(3147, teamL2Y);
            imageViews.put(4211, teamR1A);
            imageViews.put(4208, teamR1B);
            imageViews.put(4209, teamR1X);
            imageViews.put(4214, teamR1Y);
            imageViews.put(5264, teamR2A);
            imageViews.put(5267, teamR2B);
            imageViews.put(5266, teamR2X);
            imageViews.put(5269, teamR2Y);
        }
        leftScroll = (NoScrollView) routinePage.findViewById(R.id.single_scrollview);
        RelativeLayout layout = (RelativeLayout) routinePage.findViewById(R.id.key_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int offsetY = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int offsetX = getContext().getResources().getDimensionPixelSize(R.dimen.px124);
        // Lay the key icons out in a grid of six columns
        for (int index = 0; index < comboEntries.size(); ++index) {
            KeyEntry current = comboEntries.get(index);
            int column = index % 6;
            int row = index / 6;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = row * offsetY;
            params.leftMargin = column * offsetX;
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(current.iconRes);
            imageView.setOnTouchListener(this);
            // The key code is both the view's tag and its key in imageViews. SparseArray.put
            // replaces an existing entry, so a code that is already there, including a team
            // button's code, points to this icon afterwards.
            imageView.setTag(current.keyCode);
            layout.addView(imageView, params);
            imageViews.put(current.keyCode, imageView);
        }
        bindPadKeyViews();
        setTeamMode(AppConfig.teamMode);
        updateButtonBackgrounds();
        arrowImage = (ImageView) findViewWithClick(R.id.expanded_view_container, this);
        descriptionText2 = findView(R.id.toast_content);
        statusText = findView(R.id.tip);
        layoutThree = findView(R.id.rl_my_keys_container);
        layoutSecond = findView(R.id.rl_recommend_container);
        panelFour = findView(R.id.tab_layout);
        addText = (TextView) findViewWithClick(R.id.add_text, this);
        recyclerView = findView(R.id.list_item);
        viewPager = findView(R.id.viewPager);
        tabLayout = findView(R.id.sliding);
        linearContent = findView(R.id.tools);
        scrollView = findView(R.id.tools_scrollview);
        arrowLeftIcon = findView(R.id.arrow_up);
        arrowDown = findView(R.id.arrow_down);
        listLayout = (LinearLayout) findViewWithClick(R.id.tab_keys_factory, this);
        layoutKeyboard = (LinearLayout) findViewWithClick(R.id.tab_my_keys, this);
        layoutKeyMode = (LinearLayout) findViewWithClick(R.id.tab_recommend, this);
        initKeyMaps();
        initPagerTabs();
        initTemplateList();
        initImageCompare();
        // Mode 3 hides the whole team layout, even though its buttons were bound and possibly
        // registered above.
        if (mode == 3) {
            rowLayoutC.setVisibility(GONE);
        }
        layoutVirtualKeys();
        findViewById(R.id.dianji).setVisibility(GONE);
        // Position data and its layouts are loaded only when FPS mode is enabled and the device is
        // supported. Otherwise these layouts are never set up.
        if (FpsModeManager.getInstance().isEnabled() && DeviceUtils.isSupportedDevice()) {
            loadPositionInfo();
            initPositionLayouts();
        }
        // A missing preference reads as true, so the combination guide is shown only after the
        // flag has been stored as false.
        if (!PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view", true)) {
            showCombinationGuide();
        }
        quasiHeartLayout = (RelativeLayout) findViewById(R.id.quasi_heart_click);
        quasiHeartLayout.setOnClickListener(this);
    }

    /**
     * Every call adds a new settings view to dragViewContainer6. The container is emptied only
     * when onReset fires, so calling this again before a reset stacks views.
     */
    private void showQuasiHeartSetting() {
        QuasiHeartSettingView quasiHeartSettingView = new QuasiHeartSettingView(getContext());
        quasiHeartSettingView.setQuasiHeartSettingListener(new QuasiHeartSettingView.SettingListener() {
            @Override
            public void onSettingChanged() {
                // Hides the container first, then restores the FPS switches, rocker separation and
                // editor panels, and removes the settings view last.
                dragViewContainer6.setVisibility(GONE);
                showFpsSwitches();
                applyRockerSeparation(true);
                showEditorPanels();
                // Clearing the container here keeps the next showQuasiHeartSetting call from
                // adding on top of the old view.
                dragViewContainer6.removeAllViews();
            }
        });
        dragViewContainer6.addView(quasiHeartSettingView);
        dragViewContainer6.setVisibility(VISIBLE);
    }

	private void showCombinationGuide() {
		if (!PreferenceManager.getInstance()
				.getBoolean("combinationMask2", false)
		) {
			if (combinationButton.getVisibility() == View.VISIBLE) {
				PreferenceManager.getInstance()
						.putBoolean("combinationMask2", true);
				combinationButton.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								ViewTreeObserver.OnGlobalLayoutListener listener = this;
								mainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										combinationButton.getViewTreeObserver()
												.removeOnGlobalLayoutListener(listener);
										centerFrame.removeAllViews();

										GuideMaskEntity entity = new GuideMaskEntity();
										int[] pos = new int[2];
										combinationButton.getLocationOnScreen(pos);
										entity.setmLeft(pos[0]);
										entity.setmTop(pos[1]);
										int offestRight = getContext().getResources()
												.getDimensionPixelSize(R.dimen.px15);
										entity.setViewOffsetRight(
												getRightOffset(combinationContainer, combinationButton) - offestRight
										);
										entity.setCr(
												getContext().getResources()
														.getDimensionPixelSize(R.dimen.px50)
										);
										entity.setmHollowWidth(combinationButton.getWidth());
										entity.setmHollowHeight(combinationButton.getHeight());

										GuideMaskView view = new GuideMaskView(getContext(), 1, entity);
										centerFrame.addView(view);
										centerFrame.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														centerFrame.setVisibility(GONE);
													}
												}
										);
										centerFrame.setVisibility(VISIBLE);
										startFadeAnimation(centerFrame);
									}
								}, 500);
							}
						});

			}

		}
	}

	private int getRightOffset(View root, View view) {
		int leftOffset = getLeftOffset(view);
		return root.getRight() - leftOffset - view.getWidth();
	}

	private int getLeftOffset(View view) {
		int left = view.getLeft();
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof View) {
			return left + getLeftOffset((View) parent);
		}
		return left;
	}

	private void startFadeAnimation(View view) {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.alpha_05_1
		);
		view.startAnimation(anim);
	}


	private void showFpsSetting(){
		IntelligenceFpsSettingView view = new IntelligenceFpsSettingView(getContext());
		if (AppConfig.pendingDistinguishChangeEvent !=null) {
			ZFpsTip oldTip = AppConfig.pendingDistinguishChangeEvent.getzFpsTip();
			if (oldTip !=null) {
				String oldTipData = oldTip.getSensGroupIds();
				if (!TextUtils.isEmpty(oldTipData)) {
					view.setSelectData(oldTipData);
				}
			}
		}
		view.setButtonClickListener(new IntelligenceFpsSettingView.ButtonClickListener() {
			@Override
			public void onConfirm() {
				InjectKeyManager.getInstance().sendZfpsDepot();
			}

			@Override
			public void onClose() {
				dragViewContainer4.setVisibility(
						GONE
				);
				showFpsSwitches();
				applyRockerSeparation(true);
				showEditorPanels();
				dragViewContainer4.removeAllViews();
			}

			@Override
			public void onBack() {

			}
		});
		dragViewContainer4.addView(view);
		dragViewContainer4.setVisibility(VISIBLE);
	}

	private void loadPositionInfo() {
	    positionInfo = BagInfoProvider.getPositionInfo(
        );
    }

	private void initPositionLayouts() {
		createPositionEditor();
		createMirrorDescView();
		try {
			Rect first = positionInfo.getFirst();
			DragLinearLayout firstLayout = createGunPositionLayout(
					R.mipmap.icon_gun_position_number1
			);
			firstLayout.setTag("first");
			dragLayouts.add(firstLayout);
			bottomLayer.addView(
					firstLayout,
					createLayoutParams(
							first.right - first.left,
							first.bottom - first.top,
							first.top, first.left
					)
			);

			Rect second = positionInfo.getSecond();
			DragLinearLayout secondLayout = createGunPositionLayout(
					R.mipmap.icon_gun_position_number2
			);
			secondLayout.setTag("second");
			dragLayouts.add(secondLayout);
			bottomLayer.addView(
					secondLayout,
					createLayoutParams(
							second.right - second.left,
							second.bottom - second.top,
							second.top, second.left
					)
			);

			Rect ambush = positionInfo.getAmbush();
			DragLinearLayout ambushLayout = createPositionLayout(
					"伏地"
			);
			ambushLayout.setTag("ambush");
			dragLayouts.add(ambushLayout);
			bottomLayer.addView(
					ambushLayout,
					createLayoutParams(
							ambush.right - ambush.left,
							ambush.bottom - ambush.top,
							ambush.top, ambush.left
					)
			);
			Rect squat = positionInfo.getSquat();
			DragLinearLayout squatLayout = createPositionLayout(
					"下蹲"
			);
			squatLayout.setTag("squat");
			dragLayouts.add(squatLayout);
			bottomLayer.addView(
					squatLayout,
					createLayoutParams(
							squat.right - squat.left,
							squat.bottom - squat.top,
							squat.top, squat.left
					)
			);
			Rect sightStatus = positionInfo.getSightStatus();
			DragLinearLayout sightLayout = createPositionLayout(
					"开镜"
			);
			sightLayout.setTag("sightStatus");
			dragLayouts.add(sightLayout);
			bottomLayer.addView(
					sightLayout,
					createLayoutParams(
							sightStatus.right - sightStatus.left,
							sightStatus.bottom - sightStatus.top,
							sightStatus.top, sightStatus.left
					)
			);
			Rect timesMiror = positionInfo.getTimesMirror();
			DragLinearLayout mirrorLayout = createMirrorPositionLayout(
					"倍镜"
			);
			mirrorLayout.setTag("timesMirror");
			dragLayouts.add(mirrorLayout);
			bottomLayer.addView(
					mirrorLayout,
					createLayoutParams(
							timesMiror.right - timesMiror.left,
							timesMiror.bottom - timesMiror.top,
							timesMiror.top, timesMiror.left
					)
			);
		}catch (Exception e){
			Log.d(
					"initPosition-log", e.getMessage()
			);
		}
	}

	private void createPositionEditor(){
		View editorView = LayoutInflater.from(getContext()).inflate(
				R.layout.distinguish_region_setting_desc_layout, null
		);
		editorView.findViewById(R.id.cacel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomLayer.setVisibility(GONE);
						showFpsSwitches();
						applyRockerSeparation(true);
						showEditorPanels();
					}
				}
		);
		editorView.findViewById(R.id.save).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						DragLinearLayoutPositionInfo info = positionInfo;
						//然后保存起来~
						if (info != null) {
							for (int i = 0; i < dragLayouts.size(); i++) {
								DragLinearLayout layout = dragLayouts.get(i);
								String tag = (String) layout.getTag();
								int left = layout.getLeft();
								int top = layout.getTop();
								int right = layout.getRight();
								int bottom = layout.getBottom();
								if ("first".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setFirst(rect);
								}
								if ("second".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSecond(rect);
								}
								if ("ambush".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setAmbush(rect);
								}
								if ("squat".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSquat(rect);
								}
								if ("sightStatus".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setSightStatus(rect);
								}
								if ("timesMirror".equals(tag)) {
									Rect rect = new Rect(left, top, right, bottom);
									info.setTimesMirror(rect);
								}
								String json = new Gson().toJson(info);
								PreferenceManager.getInstance()
										.putString("bagPosition" + AppConfig.screenLongSide + "*" + AppConfig.screenShortSide, json);
							}
						}
						bottomLayer.setVisibility(GONE);
						showFpsSwitches();
						applyRockerSeparation(true);
						showEditorPanels();
					}
				}
		);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);
		lp.gravity = Gravity.CENTER;
		bottomLayer.addView(
				editorView,
				lp
		);
	}

	/**
	 * 拖拽布局上的提示，可以点击弹出，然后关闭的描述一个弹窗
	 */
	private void createMirrorDescView() {
		dividerView = LayoutInflater.from(getContext()).inflate(
				R.layout.times_mirror_desc_layout, null
		);
		dividerView.setVisibility(GONE);
		((Button) dividerView.findViewById(R.id.btn_ok)).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dividerView.setVisibility(GONE);
					}
				}
		);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				getContext().getResources().getDimensionPixelSize(R.dimen.px850),
				getContext().getResources().getDimensionPixelSize(R.dimen.px710)
		);
		lp.gravity = Gravity.CENTER;
		bottomLayer.addView(
				dividerView,
				lp
		);
	}

	private DragLinearLayout createPositionLayout(String text) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.position_layout, null
		);
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private DragLinearLayout createGunPositionLayout(@DrawableRes int resId) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.gun_position_layout, null
		);
		ImageView textView = layout.findViewById(R.id.iv_number);
		textView.setImageResource(resId);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private DragLinearLayout createMirrorPositionLayout(String text) {
		DragLinearLayout layout = (DragLinearLayout) LayoutInflater.from(
				getContext()
		).inflate(
				R.layout.mirror_position_layout, null
		);
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);
		ImageView hintView = layout.findViewById(R.id.iv_hint);
		hintView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dividerView != null) {
							dividerView.setVisibility(VISIBLE);
						}
					}
				}
		);
		layout.setBackground(getResources().getDrawable(R.drawable.bg_ffff00));
		return layout;
	}

	private LayoutParams createLayoutParams(int width, int height, int top, int left) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.topMargin = top;
		lp.leftMargin = left;
		return	lp;
	}

	private void initPagerTabs() {
		pageViews = new ArrayList<>();
		if (mode == 4) {
			pageTitles = new String[] {
					ResourceUtils.getString(R.string.key_virtual)
			};

			pageViews.add(contentView);
		} else if (mode == 3) {
			pageTitles = new String[]{ResourceUtils.getString(R.string.key_routine), ResourceUtils.getString(R.string.key_team)
			};
			pageViews.add(routinePage);
			pageViews.add(tabContentB);
		}else {
			pageTitles = new String[]{ResourceUtils.getString(R.string.key_routine), ResourceUtils.getString(R.string.key_team), ResourceUtils.getString(
					R.string.key_virtual
			)};
			pageViews.add(routinePage);
			pageViews.add(tabContentB);
			pageViews.add(contentView);

		}
		pagerAdapter = new ViewPagerAdapter(pageViews, pageTitles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		tabLayout.setViewPager(viewPager);
	}


	private void initImageCompare() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			compareClickView = findView(R.id.tv_compare_click);
			compareClickView.setOnClickListener(this);

			/**
			 * 初始化对比布局
			 */
			compareView = new ImageCompareView(getContext(), new ImageCompareView.CompareListener() {
				/**
				 * 隐藏对比布局
				 */
				@Override
				public void onCancel() {
					overlayLayout.removeView(
							compareView
					);
					overlayLayout.setVisibility(
							GONE
					);
					toggleExpand();
					resetKeySelection();
					clearTeamSelection();

				}

				/**
				 * 显示当前视图
				 */
				@Override
				public void showLoading() {
					setVisibility(VISIBLE);
				}

				/**
				 * 根据当前选择的keyTemplate
				 * 然后显示当前的keymap
				 */
				@Override
				public void hideLoading() {
					KeyMappingData recommendMapping;
					if (mode == 4) {
						recommendMapping = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
					} else if (mode == 2) {
						recommendMapping = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
					} else {
						recommendMapping = InjectKeyManager.recommendMappings.get(currentTemplateKey);
					}
					KeyMappingData.KeyTemplate template = null;
					if (recommendMapping != null && recommendMapping.getJoystickTemplateList() != null && recommendMapping
							.getJoystickTemplateList()
							.size() > 0) {
						List<KeyMappingData.JoystickTemplate> joysList = recommendMapping.getJoystickTemplateList();
						for (KeyMappingData.JoystickTemplate joystickTemplate : joysList) {
							if (joystickTemplate.getTemplateName()
									.equals(
											templateName
									)) {
								template = joystickTemplate.getKeyTemplate();
								break;
							}
						}
						if (template == null) {
							template = joysList.get(0).getKeyTemplate();
						}
						setTemplate(template, false, true, 0);
					}
				}
			});

		}
	}
    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        webSettings.setJavaScriptEnabled(true); // 支持js
        webView.addJavascriptInterface(new JsBridge(), "JsOperation");
        webView.setWebChromeClient(new WebChromeClient());
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Throwable e) {
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgress.setVisibility(
						View.VISIBLE
				);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(GONE);
            }

            /**
             * A link on the guide's own host loads here. Any other opens in the phone's browser, so
             * a foreign page never gets the JsOperation bridge.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SystemUtils.isSameHost(url, guideUrl)) {
                    return false;
                }
                AccessUtils.openBrowser(url);
                return true;
            }
        });
    }

	@Override
	public void onDirectionClick(
			View dragView
	){
		onClickView(
				dragView
		);
	}

	@Override
	public void onDragStart(
			View dragView
	){
		dirty = true;
		hideKeyPanel();
	}

	@Override
	public void onDragEnd(
			View dragView
	){
		dirty = true;
		showKeyPanel();
	}

    private void loadTemplateTabs() {
        CalibrationManager calibrationManager = CalibrationManager.getInstance();
        this.gameAreas = calibrationManager.gameAreas;

        // A null list is replaced with an empty one, so later code can read gameAreas without a
        // null check.
        if (gameAreas == null) {// 无数据
            cardLayoutA.setVisibility(View.GONE);
            gameAreas = new ArrayList<>();
        } else {
            // When preview data exists, only the first area's image is shown and the method
            // returns early. No recommend tabs, arrows or saved selection are built in that case.
            if (gameAreas.size() > 0) { // 预览图数据不为空
                panelFour.setVisibility(View.GONE);
                cardLayoutA.setVisibility(View.VISIBLE);

                ImageLoaderUtils.loadRoundedImage(previewIconB, gameAreas.get(0).getRecommend(), 20, R.mipmap.cat_recommend);
                return;
            } else {
                cardLayoutA.setVisibility(View.GONE);
            }
        }

        // 加载按键配置模板数据
        loadRecommendTemplates();

        if (keyLabelsB != null && keyLabelsB.size() > 0) { // 推荐数据不为空
            panelFour.setVisibility(VISIBLE);
            cardLayoutC.setVisibility(View.GONE);
        } else {
            panelFour.setVisibility(View.GONE);
            cardLayoutC.setVisibility(View.VISIBLE);
            showLayoutKeyboard();
            showHintText();
        }

        // Scroll arrows appear only for more than 3 tabs. The listener hides the down arrow at the
        // end and the left arrow at the start.
        if (keyLabelsB.size() > 3) {
            arrowDown.setVisibility(View.VISIBLE);
            arrowLeftIcon.setVisibility(VISIBLE);
            scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {
                @Override
                public void onScrollToBottom() {
                    arrowDown.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onScrollFromBottom() {
                    arrowDown.setVisibility(View.VISIBLE);
                    arrowLeftIcon.setVisibility(VISIBLE);
                }

                @Override
                public void onScrollToTop() {
                    arrowLeftIcon.setVisibility(INVISIBLE);
                }
            });
        }

        // Each tab is also stored by index in tabNameViews and tabViews so selection code can find
        // it later.
        for (int i = 0; i < keyLabelsB.size(); i++) { // 视图显示模板列表
            View view = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
            View line = view.findViewById(R.id.line);
            // The last tab hides its divider line.
            if (i == keyLabelsB.size() - 1) {
                line.setVisibility(View.INVISIBLE);
            }
            view.setId(i);
            view.setOnClickListener(recommendClickListener);
            TextView tabNameView = (TextView) view.findViewById(R.id.tab_name);
            tabNameView.setText(keyLabelsB.get(i));
            linearContent.addView(view);
            tabNameViews.put(i, tabNameView);
            tabViews.put(i, view);
        }

        // With nothing stored, no tab is highlighted. If several labels share the stored name,
        // each is highlighted and the hint shows the last one's description.
        String lastTemplate = PreferenceManager.getInstance()
                .getString("lastTemplate", "");
        for (int i = 0; i < keyLabelsB.size(); i++) {
            String name = keyLabelsB.get(i);
            if (!TextUtils.isEmpty(lastTemplate) && name.equals(lastTemplate)) { // 选中配置
                View view = tabViews.get(i);
                TextView name_tv = (TextView) view.findViewById(R.id.tab_name);
                name_tv.setTextColor(getResources().getColor(R.color.color_fff61818));
                showHintText();

                KeyMappingData keyMappingData;
                // Mode selects the mapping set throughout this class: 4 uses the virtual maps, 2
                // uses the single maps, and any other value uses the default maps.
                if (mode == 4) {
                    keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                } else if (mode == 2) {
                    keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                } else {
                    keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                }

                // The view id was set to the tab's index in keyLabelsB, and it is used here as an
                // index into the template list. That only holds while labels and templates line up
                // one for one, because loadRecommendTemplates skips null templates and null names.
                // keyMappingData is not null-checked here: a label can only exist when this same
                // map entry was present while the labels were loaded.
                KeyMappingData.JoystickTemplate template = keyMappingData.getJoystickTemplateList().get(view.getId());
                hintText.setText(template.getDescription());
            }
        }
    }

    private void downloadTemplate(String key, KeyMappingData selectedMappingData, KeyMappingData.JoystickTemplate template) { // 下载模板
        CalibrationManager.getInstance().downloadTemplate(key, new ProgressListener() {
            // The download failed when it finishes without a result.
            private boolean answered;

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String name, String id) {
                answered = true;
                // && binds tighter than ||, so the template is applied when either the returned id
                // matches its id or the returned name matches its name. Results for any other
                // template are ignored.
                if ((!TextUtils.isEmpty(template.getTemplateId())) && template.getTemplateId().equals(id) || (!TextUtils.isEmpty(template.getTemplateName())) && template.getTemplateName().equals(name)) {
                    //缓存
                    UpdateTimeCache.getInstance().saveUpdateTime(template.getTemplateName(), template.getModifyTime());
                    // A combo of 0 leaves the current team mode untouched.
                    if (selectedMappingData.getCombo() != 0)
                        setTeamMode(selectedMappingData.getCombo());
                    // Recommended templates clear dragActive, while picking a user template in
                    // initTemplateList sets it. This is the only place the two paths differ in
                    // that flag.
                    dragActive = false;
                    currentJoystickTemplate = template;
                    setTemplate(template.getKeyTemplate(), true, false, selectedMappingData.getIsShowKeyBtn(), 1);
                    showTipShort(ResourceUtils.getString(R.string.key_use_ok));
                    loadTeamViews();
                    showRecommendTab();
                    templateName = template.getTemplateName();
                    showHintText();
                }
            }

            @Override
            public void onFinish() {
                if (!answered) {
                    InjectManager.getInstance().showToast("下载模板失败！");
                }
            }
        });
    }

    /**
     * This appends to keyLabelsB and never clears it, so a second call repeats every label. Each
     * recommended KeyTemplate is also flagged as a recommend template in place.
     */
    private void loadRecommendTemplates() { // 加载按键配置模板名列表 - 默认推荐列表
        if (mode == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) { // 虚拟手柄配置
                KeyMappingData keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        } else {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                if (keyMappingData.getJoystickTemplateList() != null) {
                    for (KeyMappingData.JoystickTemplate template : keyMappingData.getJoystickTemplateList()) {
                        if (template != null && template.getTemplateName() != null) {
                            keyLabelsB.add(template.getTemplateName());
                            KeyMappingData.KeyTemplate keyTemplate = template.getKeyTemplate();
                            if (keyTemplate != null) {
                                keyTemplate.setRecommendTemplate(true);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initTemplateList() { // 初始化自定义模板列表
        loadUserTemplates(); // 加载用户自定义模板列表
        updateEmptyState();

        // Names are loaded before the adapter is created because the adapter is given the
        // templateNames list itself.
        listAdapter = new EditableTagAdapter(this, templateNames);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TemplateTouchCallback itemTouchHelperCallback = new TemplateTouchCallback(listAdapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        listAdapter.setListener(new EditableTagAdapter.TagActionListener() {

            @Override
            public void onItemClick(View view, final String item) {
                // A user template is passed through adaptKeyTemplate before being applied, unlike
                // the recommend path in downloadTemplate.
                dragActive = true;

                KeyMappingData.KeyTemplate keyTemplate = findKeyTemplate(item);
                InjectKeyManager.getInstance().adaptKeyTemplate(keyTemplate);
                setTemplate(keyTemplate, false, true, 0);//启用模板

                loadTeamViews();
                showTipShort(ResourceUtils.getString(R.string.key_use_ok));
                showLayoutMouse();
            }

            @Override
            public void onItemDelete(View view, String item) {
                showDeleteDialog(item);
            }

            @Override
            public void onItemEdit(View view, String item) {
                showRenameDialog(item);
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                if (mode == 4) {
                    Collections.swap(InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                } else if (mode == 2) {
                    Collections.swap(InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                } else {
                    Collections.swap(InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList(), fromPosition, toPosition);
                    injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                }
            }
        });
    }

    private void loadUserTemplates() { // 加载用户自定义模板名
        // Cleared first so repeated loads do not duplicate names.
        templateNames.clear();
        KeyMappingData keyMappingData;
        if (mode == 4) {
            keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
        } else if (mode == 2) {
            keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
        } else {
            keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
        }
        if (keyMappingData != null) {
            // A custom entry without a game id copies the game name and id from the recommend
            // entry of the same key, is written back to its file, and is synced. This happens only
            // when that recommend entry exists.
            if (TextUtils.isEmpty(keyMappingData.getGameId())) {
                if (mode == 4) {
                    if (InjectKeyManager.virtualRecommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");

                            syncTemplate(true);
                        }
                    }
                } else if (mode == 2) {
                    if (InjectKeyManager.singleRecommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");

                            syncTemplate(true);
                        }
                    }
                } else {
                    if (InjectKeyManager.recommendMappings != null) {
                        KeyMappingData keyMappingData1 = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                        if (keyMappingData1 != null) {
                            keyMappingData.setGameName(keyMappingData1.getGameName());
                            keyMappingData.setGameId(keyMappingData1.getGameId());
                            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);

                            syncTemplate(true);
                        }
                    }
                }
            }
            List<KeyMappingData.JoystickTemplate> joystickTemplateList = keyMappingData.getJoystickTemplateList();
            if (joystickTemplateList != null) {
                for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                    // Every template is added, with no filtering, so templateNames stays
                    // index-aligned with joystickTemplateList. onItemMove relies on this when it
                    // swaps persisted templates by adapter position.
                    templateNames.add(template.getTemplateName());
                }
            }
        }
    }

    /**
     * Returns null for an empty name, a missing entry or no match. With duplicate names, the first
     * template in list order wins.
     */
    private KeyMappingData.KeyTemplate findKeyTemplate(String name) {
        KeyMappingData keyMappingData;

        if (!TextUtils.isEmpty(name)) {
            if (mode == 4) {
                keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            } else if (mode == 2) {
                keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            } else {
                keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
            }
            if (keyMappingData == null) return null;
            List<KeyMappingData.JoystickTemplate> joystickTemplateList = keyMappingData.getJoystickTemplateList();
            if (joystickTemplateList != null) {
                for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                    if (name.equals(template.getTemplateName())) {
                        return template.getKeyTemplate();
                    }
                }
            }
        }
        return null;
    }

    public void restoreLastTab() {
        // The stored value is the last tab for this key, with -1 meaning none stored. Without a
        // stored tab, the recommend tab is shown only if the default recommend map has this key,
        // whatever the mode. Values other than -1 to 2 change nothing.
        int type = PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1);
        if (type == -1) {
            if (InjectKeyManager.recommendMappings != null && InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                showRecommendTab();
            } else {
                showLayoutKeyboard();
            }
        } else if (type == 0) {
            showRecommendTab();
        } else if (type == 1) {
            showLayoutKeyboard();
        } else if (type == 2) {
            showLayoutMouse();
        }
    }

    private void showRenameDialog(final String item) {
        // The dialog is built only when none exists, so a call while one is open does nothing.
        // dismissRenameDialog nulls the field so the next call builds it again.
        if (renameView == null) {
            try {
                renameView = new RenameView(getContext());
                renameLayoutParams = new WindowManager.LayoutParams();
                renameLayoutParams.format = PixelFormat.TRANSPARENT;
                // From API 26 (O) the older phone window types are refused for overlays, so
                // TYPE_APPLICATION_OVERLAY is needed there.
                if (AppConfig.useOverlayWindow) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    String brand = DeviceInfo2.getBrand();
                    if (brand.contains("vivo") || RomUtils.isSpecialRom()) {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    renameLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
                renameLayoutParams.x = 0;
                renameLayoutParams.y = 0;
                renameLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                renameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                renameLayoutParams.gravity = Gravity.CENTER;

                windowManager.addView(renameView, renameLayoutParams);
                renameView.setYesOnclickListener(new RenameView.OnRenameListener() {
                    @Override
                    public void onConfirm(String name) {
                        if (TextUtils.isEmpty(name)) {
                            showTipShort(ResourceUtils.getString(R.string.empty_title));
                            return;
                        }

                        // Names must stay unique because templates are found and renamed by name.
                        // Reusing the old name or any existing name is rejected.
                        if (item.equals(name) || templateNames.contains(name)) {
                            showTipShort(ResourceUtils.getString(R.string.key_name_not_change));
                            return;
                        }

                        // Only the displayed list is updated here. The persisted template is
                        // renamed below, and only the first template with the old name is changed.
                        Collections.replaceAll(templateNames, item, name);

                        List<KeyMappingData.JoystickTemplate> joystickTemplateList;
                        if (mode == 4) {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                        } else if (mode == 2) {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                        } else {
                            InjectKeyManager.getInstance();
                            joystickTemplateList = InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList();
                        }
                        if (joystickTemplateList != null) {
                            for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                                if (item.equals(template.getTemplateName())) {
                                    template.setTemplateName(name);
                                    break;
                                }
                            }
                        }
                        // Persisted to the file for the current mode before syncing, then the list
                        // is refreshed and the dialog closed.
                        if (mode == 4) {
                            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                        } else if (mode == 2) {
                            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                        } else {
                            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                        }
                        syncTemplate(false);
                        showTipShort(ResourceUtils.getString(R.string.modify_success));
                        listAdapter.notifyDataSetChanged();
                        dismissRenameDialog();
                    }


                    @Override
                    public void onCancel() {
                        dismissRenameDialog();
                    }
                });
            } catch (Throwable throwable) {
                if (renameView != null && renameView.getParent() == null) {
                    renameView = null;
                }
                dismissRenameDialog();
            }
        }
    }

    public void dismissRenameDialog() {
        if (renameView != null) {
            windowManager.removeView(renameView);
            renameView = null;
        }
    }

    /**
     * With no names, only the add prompt shows. Otherwise the status text and list show and the
     * prompt hides.
     */
    private void updateEmptyState() {
        if (templateNames.size() > 0) {
            addText.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
        } else {
            addText.setVisibility(VISIBLE);
            statusText.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }

    /**
     * Views are detached from overlayLayout, but the fields keep their references.
     */
    private void removeAllDialogs() {
        if (renameView != null) {
            overlayLayout.removeView(renameView);
        }
        if (deleteView != null) {
            overlayLayout.removeView(deleteView);
        }
        if (newAddView != null) {
            overlayLayout.removeView(newAddView);
        }
        if (loginTip != null) {
            overlayLayout.removeView(loginTip);
        }
    }

    /**
     * An empty or null name does nothing. While the dialog is up, touches are intercepted and the
     * overlay is visible; both confirm and cancel must undo both, or the view stays blocked.
     */
    private void showDeleteDialog(String srcName) {
        if (TextUtils.isEmpty(srcName)) {
            return;
        }
        this.setInterceptEnabled(true);
        overlayLayout.setVisibility(VISIBLE);
        deleteView = new DelectView(context);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        deleteView.setLayoutParams(params);
        deleteView.setYesOnclickListener(new DelectView.OnDialogClickListener() {
            @Override
            public void onOk() {
                KeyAdapterView.this.setInterceptEnabled(false);
                if (deleteView != null) {
                    overlayLayout.removeView(deleteView);
                }
                overlayLayout.setVisibility(GONE);
                List<KeyMappingData.JoystickTemplate> cList;
                // The mapping table is picked by mode and must match the file written below: 4
                // uses the virtual table, 2 the single table, anything else the custom table. The
                // entry for currentTemplateKey must already exist, because get() is dereferenced
                // directly.
                if (mode == 4) {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                } else if (mode == 2) {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.singleCustomMappings.get(currentTemplateKey).getJoystickTemplateList();
                } else {
                    InjectKeyManager.getInstance();
                    cList = InjectKeyManager.customMappings.get(currentTemplateKey).getJoystickTemplateList();
                }

                if (cList != null) {
                    Iterator<KeyMappingData.JoystickTemplate> iter = cList.iterator();
                    while (iter.hasNext()) {
                        KeyMappingData.JoystickTemplate next = iter.next();
                        // Only the first template with this name is removed, and
                        // templateNames.remove also drops only the first equal entry.
                        if (srcName.equals(next.getTemplateName())) {
                            iter.remove();
                            break;
                        }
                    }

                    // The name list and adapter are updated only when the table had a template
                    // list.
                    templateNames.remove(srcName);
                    listAdapter.notifyDataSetChanged();
                }

                // Written after the removal so the file no longer holds the deleted template.
                if (mode == 4) {
                    injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
                } else if (mode == 2) {
                    injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
                } else {
                    injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
                }

                syncTemplate( false);
                updateEmptyState();

                showTipShort(ResourceUtils.getString(R.string.key_name_delect_ok));
            }

            @Override
            public void onCancel() {
                KeyAdapterView.this.setInterceptEnabled(false);
                if (deleteView != null) {
                    overlayLayout.removeView(deleteView);
                }
                overlayLayout.setVisibility(GONE);
            }
        });
        overlayLayout.addView(deleteView);
    }


    /**
     * A name already in keyDataMap is left untouched, so existing settings are never reset.
     * keyDataMap is always initialized, so the null check always passes.
     */
    private void createKey(String srcName) {
        if (keyDataMap != null) {
            if (keyDataMap.get(srcName) != null) {
                return;
            } else {
                // The banner is shown only while the badge icon is hidden.
                if (badgeIconB.getVisibility() != View.VISIBLE) {
                    bannerTextA.setVisibility(View.VISIBLE);
                }
                // Rockers get size 250, mode 3 and orientation 1, and their drag view is scaled to
                // 250 under its own id. Any other name becomes a key with mode 1 and zero series
                // clicks.
                if (srcName.equals("ROCKET_L") || srcName.equals("ROCKET_R")) {
                    KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
                    rocker.setRockerSize(250);
                    rocker.setRockerMode(3);
                    rocker.setRockerType(srcName);
                    rocker.setOrientation(1);
                    if (srcName.equals("ROCKET_L")) {
                        applyDragViewScale(250, 1009);
                    } else {
                        applyDragViewScale(250, 1015);
                    }
                    keyDataMap.put(srcName, rocker);
                } else {
                    KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
                    multiFunctionKey.setKeyMode(1);
                    multiFunctionKey.setKeyName(srcName);
                    multiFunctionKey.setSeriesClickTimes(0);
                    keyDataMap.put(srcName, multiFunctionKey);
                }
            }
        }
    }

    private void loadTemplate(KeyMappingData.KeyTemplate template) {
        // Cleared first so keys from the previously loaded template do not survive the switch.
        keyDataMap.clear();

        // 普通按键
        List<KeyMappingData.NormalKey> normalKeyList = template.getNormalKeyList();
        if (normalKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeyList) {
                if (normalKey == null) {
                    continue;
                }
                List<KeyMappingData.MultiFunctionKey> multiList = normalKey.getMultiFunctionKeyList();
                if (multiList == null) {
                    continue;
                }
                for (KeyMappingData.MultiFunctionKey functionKey : multiList) {
                    if (functionKey == null) {
                        continue;
                    }

                    // Mode 0 is rewritten to 1 on the template's own object, not only on the copy,
                    // so the template itself changes too.
                    if (functionKey.getKeyMode() == 0) {
                        functionKey.setKeyMode(1);
                    }
                    // The Gson round-trip makes an independent copy, so edits made through
                    // keyDataMap do not touch the template. A later key with the same name
                    // replaces an earlier one.
                    KeyMappingData.MultiFunctionKey copyKey = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                    keyDataMap.put(copyKey.getKeyName(), copyKey);
                    refreshFpsSwitch(copyKey);

                    // When isCopy is 1, getCopyNormalKey must be non-null; the copy is stored
                    // under its own name beside the original.
                    if (functionKey.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copykey = functionKey.getCopyNormalKey();
                        keyDataMap.put(copykey.getKeyName(), gson.fromJson(gson.toJson(copykey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }

        // 摇杆
        List<KeyMappingData.Rocker> rockerList = template.getRockerList();
        if (rockerList != null) {
            for (KeyMappingData.Rocker rocker : rockerList) {
                // Mode 0 is treated as unset and gets the same defaults createKey gives a new
                // rocker: mode 3 and orientation 1. Rocker entries and their rocker type must be
                // non-null here.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                // A composite value of 1 selects the key_c_ bitmap variant. The bitmap is cached
                // under the same id that dragViews uses for this rocker.
                if (rocker.getRockerType().equals("ROCKET_L")) {
                    if (rocker.getComposite() == 1) {
                        decodeAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                    } else {
                        decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                    }
                }
                if (rocker.getRockerType().equals("ROCKET_R")) {
                    if (rocker.getComposite() == 1) {
                        decodeAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                    } else {
                        decodeAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
                    }
                }
                keyDataMap.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        // 虚拟按键
        List<KeyMappingData.NormalKey> virtualKeyList = template.getVirtualKeyList();
        // Handled like the normal keys, except that no FPS switch views are rebuilt for virtual
        // keys.
        if (virtualKeyList != null) {
            for (KeyMappingData.NormalKey normalKey : virtualKeyList) {
                if (normalKey == null) {
                    continue;
                }
                List<KeyMappingData.MultiFunctionKey> multiList = normalKey.getMultiFunctionKeyList();
                if (multiList == null) {
                    continue;
                }
                for (KeyMappingData.MultiFunctionKey functionKey : multiList) {
                    if (functionKey == null) {
                        continue;
                    }
                    if (functionKey.getKeyMode() == 0) {
                        functionKey.setKeyMode(1);
                    }
                    KeyMappingData.MultiFunctionKey copyKey = gson.fromJson(gson.toJson(functionKey), KeyMappingData.MultiFunctionKey.class);
                    keyDataMap.put(copyKey.getKeyName(), copyKey);
                    if (functionKey.isCopy() == 1) {
                        KeyMappingData.CopyNormalKey copykey = functionKey.getCopyNormalKey();
                        keyDataMap.put(copykey.getKeyName(), gson.fromJson(gson.toJson(copykey), KeyMappingData.CopyNormalKey.class));
                    }
                }
            }
        }
    }

    // 刷新FPS开关
    private void refreshFpsSwitch(KeyMappingData.MultiFunctionKey copyKey) {
        // Any switch views left from an earlier load of this key are removed first, so a reload
        // never stacks duplicate views; after that only mode 12 creates new ones.
        if (!isKeyAvailable(copyKey.getKeyName()))
            return;

        List<FpsVirtualSwitchView> fpsVirtualSwitchViews = fpsSwitchMap.get(copyKey.getKeyName());
        if (fpsVirtualSwitchViews != null) {
            for (FpsVirtualSwitchView switchView : fpsVirtualSwitchViews) {
                leftFrame.removeView(switchView);
            }
            fpsSwitchMap.remove(copyKey.getKeyName());
        }

        if (copyKey.getKeyMode() == 12) {
            KeyMappingData.FpsShoot fpsShoot = copyKey.getFpsShoot();
            if (fpsShoot != null) {
                KeyMappingData.FpsSwitchKey fpsSwitchKeys[][] = fpsShoot.getSwitchKeys();
                if (fpsSwitchKeys == null) {
                    return;
                }

                FpsVirtualSwitchView switchView;
                FrameLayout.LayoutParams layoutParams;
                for (int i = 0; i < fpsSwitchKeys.length; i++) {
                    KeyMappingData.FpsSwitchKey[] levelFpsSwitchKeys = fpsSwitchKeys[i];
                    // Only levels whose first entry has sign "1" and a position get a view; the
                    // remaining entries of the level are passed along but are not used for
                    // placement.
                    if (levelFpsSwitchKeys != null && levelFpsSwitchKeys.length > 0 && "1".equals(levelFpsSwitchKeys[0].getSign()) && levelFpsSwitchKeys[0].getPosition() != null) {
                        // 创建虚拟按键
                        List<FpsVirtualSwitchView> viewList = fpsSwitchMap.get(copyKey.getKeyName());
                        if (viewList == null) {
                            viewList = new ArrayList<>();
                            fpsSwitchMap.put(copyKey.getKeyName(), viewList);
                        }
                        KeyMappingData.Position position = levelFpsSwitchKeys[0].getPosition();
                        switchView = createFpsSwitchView(levelFpsSwitchKeys, i, copyKey.getKeyName());
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Decoded only to size the view, then recycled; the background is set from
                        // the resource separately.
                        Bitmap bitmap = decodeSampledBitmap(R.mipmap.fps_small_center_nor);
                        layoutParams.width = bitmap.getWidth();
                        layoutParams.height = bitmap.getHeight();
                        // The stored position is the view's center. For example, x 500 with a
                        // bitmap 80 wide gives a leftMargin of 460.
                        int x = (int) (position.getX() - (layoutParams.width / 2));
                        int y = (int) (position.getY() - (layoutParams.height / 2));
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;
                        switchView.setBackgroundResource(R.mipmap.fps_small_center_nor);
                        viewList.add(switchView);
                        leftFrame.addView(switchView, layoutParams);
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * 显示FPS开关
     */
    private void showFpsSwitches() {
        // These only toggle visibility; the views stay attached to leftFrame.
        if (fpsSwitchMap.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    switchView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideFpsSwitches() {
        if (fpsSwitchMap.size() > 0) {
            for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
                for (FpsVirtualSwitchView switchView : entry.getValue()) {
                    switchView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lookup order: the last-used template for the mode, then the recommended mapping, then the
     * custom mapping, and as a last resort a request. Modes 1 and 3 share the same tables. Mode 4
     * leaves delayTime and the switch button state unchanged.
     */
    private void loadCurrentTemplate() {
        KeyMappingData.KeyTemplate template = null;
        if (mode == 2) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.singleLastTemplates.get(currentTemplateKey);
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                delayTime = keyMappingData.getDelayed();
                setSwitchButtonState(keyMappingData.getIsOpeanSmall());
            } else {
                setSwitchButtonState(0);
            }
        } else if (mode == 1 || mode == 3) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.lastTemplates.get(currentTemplateKey);
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                delayTime = keyMappingData.getDelayed();
                setSwitchButtonState(keyMappingData.getIsOpeanSmall());
            } else {
                setSwitchButtonState(0);
            }
        } else if (mode == 4) {
            InjectKeyManager.getInstance();
            template = InjectKeyManager.virtualLastTemplates.get(currentTemplateKey);
        }

        if (template != null) {
            setTemplate( template, false, false,0);
        } else {
            if (mode == 1 || mode == 3) {
                if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        // Needs a non-empty joystick list, since get(0) is called without a size
                        // check. A combo value of 0 leaves the team mode unchanged.
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            if (keyMappingData.getCombo() != 0) {
                                setTeamMode(keyMappingData.getCombo());
                            }
                            // For this app name, the template whose handle sign matches is
                            // preferred; the first template is used only while betopFound is still
                            // false.
                            if (currentAppName.equals("BETOP W1 BFM")) {
                                for (KeyMappingData.JoystickTemplate temp : keyMappingData.getJoystickTemplateList()) {
                                    if (temp.getHandlesign() != null) {
                                        if (temp.getHandlesign().equals("BETOP W1 BFM")) {
                                            betopFound = true;
                                            setTemplate(temp.getKeyTemplate(), false, false,0);
                                            break;
                                        }
                                    }
                                }
                                if (betopFound == false) {
                                    setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                                }
                            } else {
                                setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                            }
                        }
                    }
                } else if (InjectKeyManager.customMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.customMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            }else if (mode == 2) {
                if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            if (keyMappingData.getCombo() != 0) {
                                setTeamMode(keyMappingData.getCombo());
                            }
                            if (currentAppName.equals("BETOP W1 BFM")) {
                                for (KeyMappingData.JoystickTemplate temp : keyMappingData.getJoystickTemplateList()) {
                                    if (temp.getHandlesign() != null) {
                                        if (temp.getHandlesign().equals("BETOP W1 BFM")) {
                                            betopFound = true;
                                            setTemplate(temp.getKeyTemplate(), false, false,0);
                                            break;
                                        }
                                    }
                                }
                                if (betopFound == false) {
                                    setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                                }
                            } else {
                                setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                            }
                        }
                    }
                } else if (InjectKeyManager.singleCustomMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            } else if(mode == 4){
                if(InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else if (InjectKeyManager.virtualCustomMappings.get(currentTemplateKey) != null) {
                    KeyMappingData keyMappingData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
                    if (keyMappingData != null && keyMappingData.getJoystickTemplateList() != null) {
                        if (keyMappingData.getJoystickTemplateList().get(0) != null) {
                            setTemplate(keyMappingData.getJoystickTemplateList().get(0).getKeyTemplate(), false, false,0);
                        }
                    }
                } else {
                    requestKeyMapping(currentTemplateKey);
                }
            }

        }
        // Runs after the template is applied. Rockers in mode 6 are then laid out separately, and
        // the standard rocker view for the same side is hidden. Any type other than ROCKET_L hides
        // view 1015.
        layoutKeys();
        if (keyTemplate != null) {
            List<KeyMappingData.Rocker> rockerList = keyTemplate.getRockerList();
            if (rockerList != null && rockerList.size() > 0) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    if (rocker != null && rocker.getRockerMode() == 6) {
                        layoutRockerSeparation(rocker.rockerType, rocker);
                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Points the float window's key fields at the library icons and team buttons. */
    private void bindPadKeyViews() {
        buttonA = imageViews.get(1001);
        buttonB = imageViews.get(1002);
        buttonX = imageViews.get(1003);
        buttonY = imageViews.get(1004);
        buttonL1 = imageViews.get(3006);
        buttonL2 = imageViews.get(4007);
        buttonR1 = imageViews.get(5018);
        buttonR2 = imageViews.get(6009);
        buttonSelect = imageViews.get(1014);
        buttonThumbL = imageViews.get(1012);
        buttonThumbR = imageViews.get(1013);
        dpadUp = imageViews.get(1005);
        dpadDown = imageViews.get(1007);
        dpadLeft = imageViews.get(1026);
        dpadRight = imageViews.get(1008);
        leftStick = imageViews.get(1009);
        rightStick = imageViews.get(1015);
        comboL1A = centerImage;
        comboL1B = teamL1B;
        comboL1X = keyImage;
        comboL1Y = mMouseLayout;
        comboL2A = teamL2A;
        comboL2B = teamL2B;
        comboL2X = teamL2X;
        comboL2Y = teamL2Y;
        comboR1A = teamR1A;
        comboR1B = teamR1B;
        comboR1X = teamR1X;
        comboR1Y = teamR1Y;
        comboR2A = teamR2A;
        comboR2B = teamR2B;
        comboR2X = teamR2X;
        comboR2Y = teamR2Y;
    }

    private void applyTemplateSettings(@NonNull KeyMappingData.KeyTemplate keyTemplate) {
        // Despite @NonNull, a null template is checked for and leaves currentLayer and alpha
        // unchanged.
        if (keyTemplate != null) {
            this.currentLayer = keyTemplate.getIsShowKeyBtn();
            this.alpha = keyTemplate.getAlph();
            // Alpha below 10 is treated as unset and replaced with 100: 5 becomes 100, while 10 is
            // kept.
            if (alpha < 10) {
                this.alpha = 100;
            }
        }
    }

    /**
     * Same as applyTemplateSettings, except that the layer comes from the caller instead of the
     * template.
     */
    private void applyTemplateWithShow(@NonNull KeyMappingData.KeyTemplate keyTemplate, int realShowSetting) {
        if (keyTemplate != null) {
            this.currentLayer = realShowSetting;
            this.alpha = keyTemplate.getAlph();
            if (alpha < 10) {
                this.alpha = 100;
            }
        }
    }

    /**
     * Without a network only the template tabs are loaded and no request is sent. Mode 4 queries
     * "keymapExkey" with a fixed 3. Every other mode queries "keymapping2", sending 1 for mode 2
     * and 2 otherwise, plus the device subclass and the encoded user id.
     */
    private void requestKeyMapping(String nickname) {
        if (!NetworkHelper.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            loadTemplateTabs();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (mode == 4) {
            RequestBuilder params = new RequestBuilder().addCommonParams().addClientParams().addParam("").addParam(nickname)
                    .addParam(AppConfig.screenLongSide + "*" + AppConfig.screenShortSide)
                    .addParam(Build.MODEL).addIntParam(3);
            HashMap<String, String> requestParams = UrlBuilder.buildParams(AppContext.get(), "keymapExkey", params);
            new RequestExecutor()
                    .setUrl(UrlBuilder.getUrl("keymapExkey"))
                    .setParams(requestParams).build().enqueue(new ResponseCallback<PageItem<KeyMappingData>>() {
                        @Override
                        public void onSuccess(PageItem<KeyMappingData> model, boolean success) {
                            progressBar.setVisibility(View.GONE);
                            // Only the first prepared mapping is used, and only its first joystick
                            // template is sent and applied. An empty or null list leaves the view
                            // unchanged, apart from hiding the progress bar.
                            List<KeyMappingData> list = injectManager.prepareMappings(model.getData().getRows());
                            if (list != null && list.size() > 0) {
                                injectManager.putRecommendMapping(list.get(0));
                                loadTemplateTabs();
                                // This assumes the mapping has at least one joystick template. The
                                // template is sent to the inject manager before the view is laid
                                // out from it.
                                injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                                setTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                            }
                        }

                        @Override
                        public void onFailure(PageItem<KeyMappingData> failResponse) {
                            // Failure lays the keys out again before restoring the keyboard,
                            // whereas onError skips layoutKeys.
                            progressBar.setVisibility(View.GONE);layoutKeys();
                            // The keyboard is shown again only when the preference stored for the
                            // current template key with the "table" suffix is 1. A missing value
                            // reads as -1.
                            if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                                showLayoutKeyboard();
                            }
                            loadTemplateTabs();
                        }

                        @Override
                        public void onError() {
                            super.onError();progressBar.setVisibility(View.GONE);
                            if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                                showLayoutKeyboard();
                            }
                            loadTemplateTabs();
                        }
                    }, "keymapExkey");
        } else {
            String token = StringUtils.encode(PreferenceManager.getInstance().getString("key_user_id", ""));
            RequestBuilder params = new RequestBuilder().addCommonParams().addClientParams().addParam("").addParam(nickname)
                    .addParam(AppConfig.screenLongSide + "*" + AppConfig.screenShortSide).addParam(Build.MODEL)
                    .addIntParam(mode == 2 ? 1 : 2)
                    .addParam(DeviceInfo.subClass).addParam(token);
            HashMap<String, String> requestParams = UrlBuilder.buildParams(AppContext.get(), "keymapping2", params);
            new RequestExecutor()
                    .setUrl(UrlBuilder.getUrl("keymapping2#" + DeviceInfo.subClass))
                    .setParams(requestParams).build().enqueue(new ResponseCallback<PageItem<KeyMappingData>>() {
                @Override
                public void onSuccess(PageItem<KeyMappingData> model, boolean success) {
                    progressBar.setVisibility(View.GONE);
                    List<KeyMappingData> list = injectManager.prepareMappings(model.getData().getRows());
                    if (list != null && list.size() > 0) {
                        injectManager.putRecommendMapping(list.get(0));
                        loadTemplateTabs();
                        // Team mode changes only for a non-zero combo value.
                        if (list.get(0).getCombo() != 0) {
                            setTeamMode(list.get(0).getCombo());
                        }
                        // This handle model gets its own template when the mapping provides one
                        if (currentAppName.contains("BETOP W1 BFM")) {
                            for (KeyMappingData.JoystickTemplate template : list.get(0).getJoystickTemplateList()) {
                                if (template.getHandlesign() != null && template.getHandlesign().equals("BETOP W1 BFM")) {
                                    // This method only ever sets betopFound to true. Once set, it
                                    // stays set on later responses, and the fallback below is then
                                    // skipped.
                                    betopFound = true;
                                    injectManager.sendKeyTemplate(template.getKeyTemplate());
                                    setTemplate(template.getKeyTemplate(), false, false, 0);
                                    break;
                                }
                            }
                            // If no template carries the handle sign, the first template is used,
                            // exactly as in the else branch.
                            if (!betopFound) {
                                injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                                setTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                            }
                        } else {
                            injectManager.sendKeyTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate());
                            setTemplate(list.get(0).getJoystickTemplateList().get(0).getKeyTemplate(), false, false, 0);
                        }
                    }
                }

                @Override
                public void onFailure(PageItem<KeyMappingData> failResponse) {
                    progressBar.setVisibility(View.GONE);
                    layoutKeys();
                    if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                        showLayoutKeyboard();
                    }
                    loadTemplateTabs();
                }

                @Override
                public void onError() {
                    super.onError();progressBar.setVisibility(View.GONE);
                    if (PreferenceManager.getInstance().getInt(currentTemplateKey + "table", -1) == 1) {
                        showLayoutKeyboard();
                    }
                    loadTemplateTabs();
                }
            }, "keymapping2");
        }
    }

    /**
     * Neither positionMap nor copiedKeyCodes is cleared here. Entries from an earlier template
     * stay unless the same code is written again, and copiedKeyCodes gains a new entry on every
     * call.
     */
    private void mapTemplatePositions(KeyMappingData.KeyTemplate template) {
        if (template != null) {
            List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
            if (normalKeys != null)
                for (KeyMappingData.NormalKey normalKey : normalKeys) {
                    List<KeyMappingData.MultiFunctionKey> multiKeys = normalKey.getMultiFunctionKeyList();
                    if (multiKeys != null)
                        for (KeyMappingData.MultiFunctionKey multiKey : multiKeys) {
                            KeyMappingData.Position pos = multiKey.getPosition();
                            if (pos != null) {
                                // A name containing "+" is stored even when the lookup gives -1.
                                // Every such unknown combination shares map key -1, and the last
                                // one read wins.
                                int keyCode = findKeyCode(multiKey.getKeyName());
                                if (multiKey.getKeyName().contains("+")) {
                                    positionMap.put(keyCode, pos);
                                } else if (keyCode != -1) {
                                    positionMap.put(keyCode, pos);
                                }
                                // Copies of a key are stored under the key code offset by 2000
                                if (multiKey.isCopy() == 1 && multiKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position copyPos = multiKey.getCopyNormalKey().getPosition();
                                    if (copyPos != null) {
                                        // A copy is stored under the key code plus 2000, so key
                                        // code 96 puts its copy at 2096. For a "+" name with no
                                        // table entry the code is -1, so its copy lands at 1999.
                                        positionMap.put(keyCode + 2000, copyPos);
                                        copiedKeyCodes.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                }
            List<KeyMappingData.Rocker> rockerList = template.getRockerList();
            if (rockerList != null) {
                for (KeyMappingData.Rocker rocker : rockerList) {
                    KeyMappingData.Position pos = rocker.getPosition();
                    if ("ROCKET_L".equals(rocker.rockerType)) {
                        if (pos != null) {
                            // The left rocker uses fixed map key 1009 and the right uses 1015. Any
                            // rocker type other than "ROCKET_L" is treated as the right one, and
                            // the radius changes only when a position is present.
                            positionMap.put(1009, pos);
                            setLeftRockerRadius(rocker.getRockerSize());
                        }
                    } else if (pos != null) {
                        positionMap.put(1015, pos);
                        setRightRockerRadius(rocker.getRockerSize());
                    }
                }
            }
            // Virtual keys have no "+" exception: an unknown name stores only its copy, under
            // 1999.
            List<KeyMappingData.NormalKey> virtualKeys = template.getVirtualKeyList();
            if (virtualKeys != null)
                for (KeyMappingData.NormalKey virtualKey : virtualKeys) {
                    List<KeyMappingData.MultiFunctionKey> multiKeys = virtualKey.getMultiFunctionKeyList();
                    if (multiKeys != null)
                        for (KeyMappingData.MultiFunctionKey multiKey : multiKeys) {
                            KeyMappingData.Position pos = multiKey.getPosition();
                            if (pos != null) {
                                int keyCode = findKeyCode(multiKey.getKeyName());
                                if (keyCode != -1) {
                                    positionMap.put(keyCode, pos);
                                }
                                if (multiKey.isCopy() == 1 && multiKey.getCopyNormalKey() != null) {
                                    KeyMappingData.Position copyPos = multiKey.getCopyNormalKey().getPosition();
                                    if (copyPos != null) {
                                        positionMap.put(keyCode + 2000, copyPos);
                                        copiedKeyCodes.add(keyCode + 2000);
                                    }
                                }
                            }
                        }
                }
        }
    }

    /**
     * Runs only for rocker mode 6. Direction 1 places all four direction views, 2 only top and
     * bottom, and 3 only left and right. Any other value, or a null separation, changes nothing.
     * Views are only shown here, never hidden, and any type other than "ROCKET_L" drives the
     * right-hand views.
     */
    private void layoutRockerSeparation(String type, KeyMappingData.Rocker rocker) {
        if (rocker.getRockerMode() == 6) {
            KeyMappingData.RockerSeparationDirection separationDirection = rocker.getRockerSeparationDirection();
            if (separationDirection == null)return;
            int direction = separationDirection.getDirection();
            if (direction == 1) {
                KeyMappingData.Position topPos = separationDirection.getTop();
                if (topPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margins centre the button on the stored point. With x = 500 and
                    // buttonWidth = 80, leftMargin is 460. The coordinate is truncated before
                    // subtracting, and an odd width loses half a pixel.
                    params.leftMargin = (int) topPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) topPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerUp.setLayoutParams(params);leftRockerUp.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerUp.setLayoutParams(params);rightRockerUp.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position bottomPos = separationDirection.getBottom();
                if (bottomPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) bottomPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) bottomPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerDown.setLayoutParams(params);leftRockerDown.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerDown.setLayoutParams(params);rightRockerDown.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position leftPos = separationDirection.getLeft();
                if (leftPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) leftPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) leftPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerLeft.setLayoutParams(params);leftRockerLeft.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerLeft.setLayoutParams(params);rightRockerLeft.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightPos = separationDirection.getRight();
                if (rightPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) rightPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) rightPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerRight.setLayoutParams(params);leftRockerRight.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerRight.setLayoutParams(params);rightRockerRight.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (direction == 2) {
                KeyMappingData.Position topPos = separationDirection.getTop();
                if (topPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) topPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) topPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerUp.setLayoutParams(params);leftRockerUp.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerUp.setLayoutParams(params);rightRockerUp.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position bottomPos = separationDirection.getBottom();
                if (bottomPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) bottomPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) bottomPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerDown.setLayoutParams(params);leftRockerDown.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerDown.setLayoutParams(params);rightRockerDown.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (direction == 3) {
                KeyMappingData.Position leftPos = separationDirection.getLeft();
                if (leftPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) leftPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) leftPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerLeft.setLayoutParams(params);leftRockerLeft.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerLeft.setLayoutParams(params);rightRockerLeft.setVisibility(View.VISIBLE);
                    }
                }
                KeyMappingData.Position rightPos = separationDirection.getRight();
                if (rightPos != null) {
                    LayoutParams params = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = (int) rightPos.getX() - buttonWidth / 2;
                    params.topMargin = (int) rightPos.getY() - buttonHeight / 2;
                    if (type.equals("ROCKET_L")) {
                        leftRockerRight.setLayoutParams(params);leftRockerRight.setVisibility(View.VISIBLE);
                    } else {
                        rightRockerRight.setLayoutParams(params);rightRockerRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Left radii at or below the minimum are raised to it, so 60 becomes 100. The right setter
     * below replaces only values under 1, so 60 stays 60 there and 0 becomes 100.
     */
    private void setLeftRockerRadius(int radius) {
        if (radius <= minRockerRadius)
            leftRockerRadius = minRockerRadius;
        else leftRockerRadius = radius;
    }

    private void applyDragViewScale(int scale, int keyIndex) {
        if (dragViews.get(keyIndex) != null) {
            DragView dragView = dragViews.get(keyIndex);
            // The size is scale × 2 × calibration scale, truncated. For example, 50 with a
            // calibration of 1.5 gives 150. A key index with no DragView is ignored.
            dragView.setViewSize((int) (scale * 2 * CalibrationManager.scale));
            Log.i("########11######", scale + "");
            Log.i("########11######", (int) (scale * 2 * CalibrationManager.scale) + "");
        }
    }

    private void setRightRockerRadius(int radius) {
        if (radius < 1)
            rightRockerRadius = minRockerRadius;
        else rightRockerRadius = radius;
    }

    /**
     * keyNameArray and keyArray are read as parallel arrays by index. The first matching name
     * wins, and -1 means not found.
     */
    private int findKeyCode(String name) {
        for (int i = 0; i < keyNameArray.length; i++) {
            if (keyNameArray[i].equals(name))
                return keyArray[i];
        }
        return -1;
    }

    /**
     * This is the reverse of findKeyCode: the first matching code wins, and null means not found.
     */
    private String findKeyName(int code) {
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == code)
                return keyNameArray[i];
        }
        return null;
    }

    /**
     * 按保存的位置或键图标的位置摆放拖拽按键
     */
    private void layoutKeys() {
        // centerLayout is shown while placeholder positions are read and is set to GONE again at
        // the end of this method. Returning early on a null positionMap leaves it visible.
        if (centerLayout.getVisibility() != View.VISIBLE) {
            centerLayout.setVisibility(View.VISIBLE);
        }
        if (positionMap == null)
            return;
        Log.d("KeyAdapterView", "keys.length:" + keyArray.length);
        for (int i = 0; i < keyArray.length; i++) {
            if (!isKeyAvailable(keyNameArray[i])) {
                continue;
            }
            if (positionMap.get(keyArray[i]) != null) {
                int xPia = (int) positionMap.get(keyArray[i]).getX();
                int yPia = (int) positionMap.get(keyArray[i]).getY();
                // Saved coordinates beyond the screen are pulled back inside by px60. For example,
                // with screenWidth 1920 and px60 at 60 px, an x of 2000 becomes 1860. Values at or
                // below the screen size are kept as is.
                if (xPia > screenWidth) {
                    xPia = screenWidth - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                if (yPia > screenHeight) {
                    yPia = screenHeight - getResources().getDimensionPixelOffset(R.dimen.px60);
                }
                int key = keyArray[i];
                // Combo names containing "+" get a freshly loaded bitmap cached under their own
                // code and are added to keyNames. Entries already in pendingKeyNames are skipped
                // here, so they do not get a drag view.
                if (!keyNameArray[i].contains("+")) {
                    addOrUpdateDragView(keyArray[i], bitmapCache.get(resolveKeyId(key)), xPia, yPia, getMultiDigit(keyNameArray[i]));
                    updateViewVisibility(keyArray[i], true);
                }

                if (keyNameArray[i].contains("+") && !pendingKeyNames.contains(keyNameArray[i])) {
                    bitmapCache.put(keyArray[i], KeyBitmapUtil.loadBitmap(getContext(), keyNameArray[i]));
                    addOrUpdateDragView(keyArray[i], bitmapCache.get(keyArray[i]), xPia, yPia, getMultiDigit(keyNameArray[i]));
                    updateViewVisibility(keyArray[i], true);
                    setKeyNames.add(keyNameArray[i]);
                }
            } else {
                int keyId = resolveKeyId(keyArray[i]);
                View view = null;
                // The slot in keyArray decides which cache holds the placeholder view: above 142
                // it is virtualImageViews, 69 to 142 it is views, and 0 to 68 it is imageViews.
                // Reordering keyArray or keyNameArray changes which cache is searched.
                if (i > 142) {
                    view = virtualImageViews.get(keyId);
                    Log.d("KeyAdapterView###", "i:" + i);
                } else if (i > 68) {
                    view = views.get(keyId);
                } else {
                    view = imageViews.get(keyId);
                }

                if (view != null) {
                    if (!initialized) {
                        View finalView = view;
                        int index = i;
                        // On the first pass the placeholder may not be measured yet, so its
                        // position is read in a posted Runnable. After that (initialized is true)
                        // the branch below reads positions directly. Any failure inside the
                        // Runnable is only logged.
                        finalView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int x, y;
                                    // Slots 17 to 32 sit inside rightScroll, so its offset is
                                    // added. nativeLayout's top is added only while bottomLayout
                                    // is visible.
                                    if (index > 16 && index < 33) {
                                        if (bottomLayout.getVisibility() == View.VISIBLE) {
                                            x = rightScroll.getLeft()
                                                    + centerLayout.getLeft()
                                                    + relativeLayout.getLeft()
                                                    + finalView.getLeft()
                                                    + finalView.getWidth()
                                                    / 2;
                                            y = nativeLayout.getTop()
                                                    + rightScroll.getTop()
                                                    + relativeLayout.getTop()
                                                    + viewPager.getTop()
                                                    + centerLayout.getTop()
                                                    + finalView.getTop()
                                                    + finalView.getHeight()
                                                    / 2;
                                        } else {
                                            x = rightScroll.getLeft()
                                                    + centerLayout.getLeft()
                                                    + relativeLayout.getLeft()
                                                    + finalView.getLeft()
                                                    + finalView.getWidth()
                                                    / 2;
                                            y = rightScroll.getTop()
                                                    + relativeLayout.getTop()
                                                    + viewPager.getTop()
                                                    + centerLayout.getTop()
                                                    + finalView.getTop()
                                                    + finalView.getHeight()
                                                    / 2;
                                        }
                                    } else {
                                        // Each center is the sum of the ancestors' left and top
                                        // offsets plus half the view's size. This gives
                                        // coordinates in this view's space, the same space
                                        // addOrUpdateDragView takes.
                                        x = centerLayout.getLeft()
                                                + relativeLayout.getLeft() + finalView.getLeft()
                                                + finalView.getWidth() / 2;
                                        y = bottomLayout2.getTop()
                                                + relativeLayout.getTop() + viewPager.getTop()
                                                + centerLayout.getTop() + finalView.getTop()
                                                + finalView.getHeight() / 2;
                                    }
                                    if (index > 138) {
                                        Log.d("KeyAdapterView###", "index:" + index);
                                    }
                                    addOrUpdateDragView(keyArray[index],
                                            bitmapCache.get(keyId), x, y, getMultiDigit(keyNameArray[index]));
                                    updateViewVisibility(keyArray[index], false);
                                } catch (Exception e) {
                                    LogUtils.e("KeyAdapterView initViewVisibility err"
                                            + e);
                                }
                            }
                        });
                    } else {
                        int x, y;
                        if (i > 16 && i < 33) {
                            if (bottomLayout.getVisibility() == View.VISIBLE) {
                                x = rightScroll.getLeft()
                                        + centerLayout.getLeft()
                                        + relativeLayout.getLeft()
                                        + view.getLeft() + view.getWidth()
                                        / 2;
                                y = nativeLayout.getTop() + rightScroll.getTop()
                                        + relativeLayout.getTop()
                                        + viewPager.getTop() + centerLayout.getTop()
                                        + view.getTop() + view.getHeight()
                                        / 2;
                            } else {
                                x = rightScroll.getLeft()
                                        + centerLayout.getLeft()
                                        + relativeLayout.getLeft()
                                        + view.getLeft() + view.getWidth()
                                        / 2;
                                y = rightScroll.getTop() + relativeLayout.getTop()
                                        + viewPager.getTop() + centerLayout.getTop()
                                        + view.getTop() + view.getHeight()
                                        / 2;
                            }
                        } else {
                            x = centerLayout.getLeft() + relativeLayout.getLeft()
                                    + view.getLeft() + view.getWidth()
                                    / 2;
                            y = bottomLayout2.getTop() + relativeLayout.getTop()
                                    + viewPager.getTop() + centerLayout.getTop()
                                    + view.getTop() + view.getHeight()
                                    / 2;
                        }
                        if (i > 138) {
                            Log.d("KeyAdapterView###", "index:" + i);
                        }
                        addOrUpdateDragView(keyArray[i], bitmapCache.get(keyId), x, y, getMultiDigit(keyNameArray[i]));
                        updateViewVisibility(keyArray[i], false);
                    }
                }
            }
        }
        for (Integer integer : copiedKeyCodes) {
            if (positionMap.get(integer) == null) {
                continue;
            }
            // Copied keys use the original code plus 2000, so the original's support check and
            // bitmap are reused. For example, a copy of 1009 is stored as 3009 and draws
            // bitmapCache.get(1009).
            if (!hasSupportedKey(integer - 2000)){
                continue;
            }
            int x = (int) positionMap.get(integer).getX();
            int y = (int) positionMap.get(integer).getY();
            addOrUpdateDragView(integer, bitmapCache.get(integer - 2000), x, y, null);
            updateViewVisibility(integer, true);
            updateCopyIcon(getKeyLabel(integer), integer);
        }
        // From here on, later calls compute positions immediately instead of posting them.
        initialized = true;
        centerLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新按键序号,1,2
     **/
    private void refreshKeyIndexes() {
        // This is the fixed set of codes that can carry a sequence number. Each one shows "1"
        // while it is multi and clears the number otherwise.
        setKeyIndexVisibility(1001);
        setKeyIndexVisibility(1002);
        setKeyIndexVisibility(1003);
        setKeyIndexVisibility(1004);
        setKeyIndexVisibility(3006);
        setKeyIndexVisibility(4007);
        setKeyIndexVisibility(5018);
        setKeyIndexVisibility(6009);
    }

    /**
     * 根据key是否多个设置序号,1,2
     **/
    private void setKeyIndexVisibility(int key) {
        DragView view = dragViews.get(resolveKeyId(key));
        // A key without a drag view is skipped.
        if (view != null)
            view.setKeyIndex(isMultiKeyVisible(key) ? "1" : null);
    }

    /**
     * 根据bitmap生成drawView
     *
     * @param bitmap bitmap
     * @param keys   key
     * @param initX  x
     * @param initY  y
     */
    private void addOrUpdateDragView(int keys, Bitmap bitmap, int initX,
                                     int initY, String index) {
        try {
            // dragViews is keyed by key code. A second call for the same code moves and resizes
            // the existing view instead of adding another.
            DragView drawView = dragViews.get(keys);
            if (drawView == null) {
                drawView = createDragView(bitmap, keys, index);
                dragViews.put(keys, drawView);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The two rocker codes get a square sized from a radius: radius * 2 * dragOffset.
                // For example, radius 100 and dragOffset 1.5 give 300 px. Margins centre the
                // square on (initX, initY). These two go into rightFrame and every other key goes
                // into leftFrame.
                if (keys == 1009) {
                    layoutParams.width = layoutParams.height = (int) (defaultAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setOutViewVisibility(true);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                    rightFrame.addView(drawView, layoutParams);
                } else if (keys == 1015) {
                    layoutParams.width = layoutParams.height = (int) (currentAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setOutViewVisibility(true);
                    drawView.setLimitMode(2);
                    rightFrame.addView(drawView, layoutParams);
                } else {
                    // Other keys get a square view whose side is the bitmap width. A null bitmap
                    // here throws, and the outer catch logs it, so no view is added even though
                    // the new DragView is already registered in dragViews.
                    layoutParams.width = bitmap.getWidth();
                    layoutParams.height = bitmap.getWidth();
                    drawView.setLimitMode(2);
                    layoutParams.setMargins(initX - layoutParams.width / 2, initY
                            - layoutParams.width / 2, initX
                            + layoutParams.width / 2, initY
                            + layoutParams.width / 2);
                    leftFrame.addView(drawView, layoutParams);
                }
            } else {
                // Existing drag views were added to FrameLayouts, so their params are margin
                // params and can be repositioned by margins.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) drawView
                        .getLayoutParams();
                if (keys == 1009) {
                    layoutParams.width = layoutParams.height = (int) (defaultAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                } else if (keys == 1015) {
                    layoutParams.width = layoutParams.height = (int) (currentAlpha * 2 * dragOffset);
                    int halfSize = layoutParams.height / 2;
                    layoutParams.setMargins(initX - halfSize, initY - halfSize,
                            initX + halfSize, initY + halfSize);
                    drawView.setZoomEnable(true);
                    drawView.setLimitMode(2);
                } else {
                    // When an existing view is moved, a null bitmap falls back to a 140 px size
                    // for centring.
                    int size = bitmap == null ? 140 : bitmap.getWidth();
                    drawView.setLimitMode(2);
                    layoutParams.leftMargin = initX - size / 2;
                    layoutParams.topMargin = initY - size / 2;
                }
                drawView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            LogUtils.e("KeyAdapterView addDrawView keys=" + keys + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * 创建DragView
     *
     * @param bitmap 按键bitmap
     * @param keys   按键code
     */
    private DragView createDragView(Bitmap bitmap, int keys, String index) {
        String keyName;
        // An unknown code is treated as a copy: its name is taken from code - 2000 with "copy"
        // appended.
        int i = indexOfKeyId(keys);
        if (i == -1) {
            i = indexOfKeyId(keys - 2000);
            keyName = keyNameArray[i] + "copy";
        } else {
            keyName = keyNameArray[i];
        }
        DragView drawView = new DragView(getContext(), keys);
        drawView.setDragViewBitmap(bitmap);
        drawView.setKeyName(keyName);
        drawView.setKeyIndex(index);
        // The tag holds the key code so listeners can map the view back to its key.
        drawView.setTag(keys);
        drawView.setOnLongClickListener(KeyAdapterView.this);
        drawView.setOnDropListener(KeyAdapterView.this);
        return drawView;
    }

    /**
     * 创建切枪虚拟按键
     *
     * @param keys   切枪按键集合
     * @param keyId  虚拟按键id
     * @param index  按键序号
     * @return FpsVirtualSwitchView
     */
    private FpsVirtualSwitchView createFpsSwitchView(KeyMappingData.FpsSwitchKey[] keys, int keyId, String index) {
        FpsVirtualSwitchView fpsDragView = new FpsVirtualSwitchView(getContext());
        int keycode = findKeyCode(index);
        fpsDragView.setOnDragListener(fpsSwitchListener);
        fpsDragView.setTag(keyId);
        fpsDragView.setKeycode(keycode);
        fpsDragView.setFpsSwitchKeys(keys);
        // The label comes from keys[0], so the array must not be empty.
        fpsDragView.setTextAutoLayout(keys[0].getName());
        fpsDragView.setGravity(Gravity.CENTER);
        fpsDragView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.px36));
        return fpsDragView;
    }

    public Bitmap decodeSampledBitmap(int bitmapId) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so no pixels are allocated before
        // the sample size is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), bitmapId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                getResources().getDimensionPixelSize(R.dimen.px120),
                getResources().getDimensionPixelSize(R.dimen.px120));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(getResources(), bitmapId, options);
    }

    private void addKeyIcon(int resId, int key) {
        decodeAndCacheBitmap(resId, key);
    }

    /**
     * 图片缓存
     *
     * @param resId resId
     * @param key   key
     * @return bitmap
     */
    public Bitmap decodeAndCacheBitmap(int resId, int key) {
        // First decode with inJustDecodeBounds = true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
                getResources().getDimensionPixelSize(R.dimen.px120),
                getResources().getDimensionPixelSize(R.dimen.px120));

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap changedBitmap = BitmapFactory.decodeResource(getResources(), resId, options);
        // The cache entry for this key is replaced by the new bitmap.
        bitmapCache.put(key, changedBitmap);
        return changedBitmap;
    }

    /**
     * This returns the largest power of two that keeps both half-dimensions at or above the
     * request. For example, 500x500 with a 120 request: halves are 250, 250/2 = 125 ≥ 120 gives 4,
     * 250/4 = 62 stops, so the result is 4 and decodes to 125x125. An image at or below the
     * request returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A zero request would make the loop condition true for every sample size, so it returns 1
        // immediately.
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public void saveKeyMapping(String templateName) {
        dragActive = true;
        KeyMappingData mappingData = getCustomMapping();
        mappingData.setScale(dragOffset);
        // Without a name, the first free "<my_key>N" is chosen starting at 1. For example, if N =
        // 1 and 2 exist, the new template is N = 3. A given name overwrites the template of that
        // name.
        String templateKey = ResourceUtils.getString(R.string.my_key) + 1;
        if (TextUtils.isEmpty(templateName)) {
            int i = 1;
            while (templateNames.contains(templateKey)) {
                templateKey = ResourceUtils.getString(R.string.my_key) + ++i;
            }
        } else {
            templateKey = templateName;
        }

        KeyMappingData.KeyTemplate keyTemplate = getOrCreateTemplate(mappingData, templateKey);
        applyShowModeAndAlpha(keyTemplate);
        // Every key with a drag view has its position recomputed. A visible drag view saves its
        // centre. A hidden rocker saves its position only in rocker mode 6. Other hidden keys are
        // looked up as placeholder views and given their centre offset by their grandparent, and
        // that result goes only to positionMap, not to the template.
        for (int i = 0; i < keyArray.length; i++) {
            View view = dragViews.get(keyArray[i]);
            if (view != null) {
                KeyMappingData.Position pia = null;
                if (view.getVisibility() == View.VISIBLE) {
                    pia = new KeyMappingData.Position(view.getLeft()
                            + view.getWidth() / 2, view.getTop()
                            + view.getHeight() / 2);
                    LogUtils.i("save1 x=", pia.getX() + "");
                    LogUtils.i("save1 y=", pia.getY() + "");
                    addKeyToTemplate(keyNameArray[i], keyTemplate, pia);
                } else {
                    if (keyArray[i] == 1009 || keyArray[i] == 1015) {
                        KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyNameArray[i]);
                        if (rocker != null && rocker.getRockerMode() == 6) {
                            KeyMappingData.Position rockerPia = new KeyMappingData.Position(view.getLeft()
                                    + view.getWidth() / 2, view.getTop()
                                    + view.getHeight() / 2);
                            LogUtils.i("save2 x=", rockerPia.getX() + "");
                            LogUtils.i("save2 y=", rockerPia.getY() + "");
                            addKeyToTemplate(keyNameArray[i], keyTemplate, rockerPia);
                        }
                    } else {
                        try {
                            View imageView = imageViews
                                    .get((resolveKeyId(keyArray[i])));
                            if (imageView == null) {
                                imageView = views.get((keyArray[i]));
                            }
                            if (imageView == null) {
                                imageView = virtualImageViews.get((keyArray[i]));
                            }
                            View parent = (View) imageView.getParent().getParent();
                            pia = new KeyMappingData.Position(parent.getLeft() + imageView.getLeft()
                                    + imageView.getWidth() / 2, parent
                                    .getTop()
                                    + imageView.getTop()
                                    + imageView.getHeight() / 2);
                            LogUtils.i("save3 x=", pia.getX() + "");
                            LogUtils.i("save3 y=", pia.getY() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // positionMap is updated even when no position could be computed, so the entry may
                // become null.
                positionMap.put(keyArray[i], pia);

            }
        }

        // Mode 3 sends a converted template, but the mappings stored below keep mappingData as
        // built.
        if (mode == 3) {
            keyTemplate = ResourceUtils.convertTemplate(keyTemplate);
        }
        injectManager.sendKeyTemplate(keyTemplate);
        // The mode picks which pair of static maps and files receives the result. Both are keyed
        // by currentTemplateKey, not by the template name chosen above.
        if (mode == 4) {
            InjectKeyManager.virtualCustomMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.virtualLastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            injectManager.writeMappingFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (mode == 2) {
            InjectKeyManager.singleCustomMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.singleLastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            injectManager.writeMappingFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.customMappings.put(currentTemplateKey, mappingData);
            InjectKeyManager.lastTemplates.put(currentTemplateKey, keyTemplate);
            injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.customFilePath);
            injectManager.writeMappingFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        syncTemplate(true);
        // An empty name means a new template, which is added to the list. Otherwise it is a rename
        // or overwrite, and the list is left unchanged.
        if (TextUtils.isEmpty(templateName)) {// 新建键位
            templateNames.add(templateKey);
            showTipShort(ResourceUtils.getString(R.string.saved) + templateKey + "]");
        } else {// 修改键位名称
            showTipShort("[" + templateName + "]," + ResourceUtils.getString(R.string.modify_success));
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 显示方式、透明度
     */
    private void applyShowModeAndAlpha(KeyMappingData.KeyTemplate keyTemplate) {
        // Both display settings are copied into the template on every save, overwriting earlier
        // values.
        keyTemplate.setIsShowKeyBtn(currentLayer);
        keyTemplate.setAlph(alpha);
    }

    /**
     * Virtual keys are matched by exact name in the virtual list. Other keys are matched after
     * stripMultiSuffix, so every numbered variant of a key maps to one entry. A null template or
     * list returns null, and null entries are skipped.
     */
    private KeyMappingData.NormalKey findNormalKey(KeyMappingData.KeyTemplate template, String key) {
        if (template == null) {
            return null;
        }
        if (KeyNameUtils.isVirtualKey(key)) {
            List<KeyMappingData.NormalKey> virtuals = template.getVirtualKeyList();
            if (virtuals == null) {
                return null;
            }
            for (KeyMappingData.NormalKey virtual : virtuals) {
                if (virtual.getKeyName().equals(key)) {
                    return virtual;
                }
            }
        } else {
            key = stripMultiSuffix(key);
            List<KeyMappingData.NormalKey> normals = template.getNormalKeyList();
            if (normals == null) {
                return null;
            }
            for (KeyMappingData.NormalKey normal : normals) {
                if (normal == null) {
                    continue;
                }
                if (normal.getKeyName().equals(key)) {
                    return normal;
                }
            }
        }
        return null;
    }


    /**
     * An existing template with this name is reused with its lists cleared, so a save rebuilds its
     * keys from scratch. A new one gets empty lists so later adds never find a null list. Both
     * scales are overwritten on every call. The template list of mappingData must not be null.
     */
    private KeyMappingData.KeyTemplate getOrCreateTemplate(KeyMappingData mappingData, String name) {
        List<KeyMappingData.JoystickTemplate> templates = mappingData.getJoystickTemplateList();
        KeyMappingData.KeyTemplate keyTemplate = null;
        for (KeyMappingData.JoystickTemplate template : templates) {
            if (name.equals(template.getTemplateName())) {
                keyTemplate = template.getKeyTemplate();
                break;
            }
        }
        if (keyTemplate == null) {//集合中无此模板
            keyTemplate = new KeyMappingData.KeyTemplate();
            List<KeyMappingData.NormalKey> normalKeyList = new ArrayList<>();
            List<KeyMappingData.Rocker> rockerList = new ArrayList<>();
            List<KeyMappingData.NormalKey> virtualKeyList = new ArrayList<>();
            keyTemplate.setNormalKeyList(normalKeyList);
            keyTemplate.setRockerList(rockerList);
            keyTemplate.setVirtualKeyList(virtualKeyList);
            KeyMappingData.JoystickTemplate jt = new KeyMappingData.JoystickTemplate();
            jt.setTemplateName(name);
            jt.setKeyTemplate(keyTemplate);
            templates.add(jt);
        } else {//覆盖更新
            if (keyTemplate.getNormalKeyList() != null) {
                keyTemplate.getNormalKeyList().clear();
            }
            if (keyTemplate.getRockerList() != null) {
                keyTemplate.getRockerList().clear();
            }
            if (keyTemplate.getVirtualKeyList() != null) {
                keyTemplate.getVirtualKeyList().clear();
            }
        }
        keyTemplate.setxScale(xScale);
        keyTemplate.setyScale(dragOffset);
        return keyTemplate;
    }

    /**
     * Chooses the custom map by mode: 4 uses the virtual map, 2 the single map, any other value
     * the default map. The result is never null. With no stored entry, a fresh empty one is built
     * under currentTemplateKey, and only the game name and id are copied from the matching
     * recommend entry.
     */
    private KeyMappingData getCustomMapping() {
        KeyMappingData result = null;
        if (mode == 4) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.virtualCustomMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            }
        } else if (mode == 2) {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.singleCustomMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            }
        } else {
            InjectKeyManager.getInstance();
            if (InjectKeyManager.customMappings != null) {
                InjectKeyManager.getInstance();
                result = InjectKeyManager.customMappings.get(currentTemplateKey);
            }
        }

        if (result == null) {
            result = new KeyMappingData();
            result.setPackName(currentTemplateKey);
            result.setJoystickTemplateList(new ArrayList<>());
            if (mode == 4) {
                if (InjectKeyManager.virtualRecommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            } else if (mode == 2) {
                if (InjectKeyManager.singleRecommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            } else {
                if (InjectKeyManager.recommendMappings != null) {
                    KeyMappingData recommend = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                    if (recommend != null) {
                        result.setGameName(recommend.getGameName());
                        result.setGameId(recommend.getGameId());
                    }
                }
            }
        }

        return result;
    }

    private String stripMultiSuffix(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.contains("_MULTI")) {
                // Cuts at the first "_MULTI", so "KEY_A_MULTI_2" becomes "KEY_A". Null, empty and
                // unmarked names come back unchanged.
                key = key.substring(0, key.indexOf("_MULTI"));
            }
        }
        return key;
    }

    // Returns the digit following "_MULTI_", or null for the base face and shoulder keys.
    private String getMultiDigit(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("KEY_A") || key.equals("KEY_B")
                    || key.equals("KEY_X") || key.equals("KEY_Y")
                    || key.equals("KEY_L1") || key.equals("KEY_L2")
                    || key.equals("KEY_R1") || key.equals("KEY_R2")) {
                return null;
            }
            if (key.contains("_MULTI_")) {
                // "_MULTI_" is seven characters, so +7 lands on the one character after it. For
                // example, "KEY_A_MULTI_3" gives "3". Only that single character is returned.
                return "" + key.charAt(key.indexOf("_MULTI_") + 7);
            }
        }
        return null;
    }

    /**
     * On phones, maps an id to the id of its name without the _MULTI suffix. Pads and unnamed ids
     * keep the id they came with.
     */
    private int resolveKeyId(int keyId) {
        String keyName = findKeyName(keyId);
        if (MainUtils.isPad()) {
            return keyId;
        }
        if (!TextUtils.isEmpty(keyName)) {
            keyName = stripMultiSuffix(keyName);
            keyId = findKeyCode(keyName);
        }
        return keyId;
    }

    /**
     * Picks the slot a new drag should use. An id whose view is absent or hidden is returned as
     * is. On a pad the id is returned even when visible. Otherwise it returns the first of
     * _MULTI_2.._MULTI_5 that has a code and is not shown, or -1 when none qualifies or the name
     * is unknown.
     */
    private int findFreeMultiKey(int keyId) {
        if (!isViewVisible(keyId)) {
            Log.d("KeyAdapterView###1","key:" + keyId);
            return keyId;
        }
        if (MainUtils.isPad()) {
            return keyId;
        }
        String keyName = findKeyName(keyId);
        if (!TextUtils.isEmpty(keyName)) {
            keyName = stripMultiSuffix(keyName);
            if (!TextUtils.isEmpty(keyName)) {
                // Suffixes 2 to 5 allow at most four extra copies besides the base key.
                for (int i=2;i<6;i++) {
                    String s = keyName + "_MULTI_" + i;
                    int id = findKeyCode(s);
                    if (id != -1 && !isViewVisible(id)) {
                        return id;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns false when the resolved base view exists but is hidden. Otherwise it returns true as
     * soon as one of _MULTI_2.._MULTI_5 is visible.
     */
    private boolean isMultiKeyVisible(int keyId) {
        int resolvedId = resolveKeyId(keyId);
        if (dragViews.get(resolvedId) != null) {
            if (dragViews.get(resolvedId).getVisibility() != VISIBLE) {
                return false;
            }
        }
        String keyName = findKeyName(keyId);
        keyName = stripMultiSuffix(keyName);
        if (!TextUtils.isEmpty(keyName)) {
            for (int i=2;i<6;i++) {
                String s = keyName + "_MULTI_" + i;
                int id = findKeyCode(s);
                if (id != -1) {
                    DragView view = dragViews.get(id);
                    if (view != null && view.getVisibility() == VISIBLE) {
                        return true;
                    }
                } else {
                    // A suffix with no code ends the scan with false, so higher suffixes are never
                    // checked.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A key with no drag view counts as not visible, which findFreeMultiKey treats as a free slot.
     */
    private boolean isViewVisible(int keyId) {
        DragView dragView = dragViews.get(keyId);
        if (dragView != null) {
            return dragView.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * Unnamed keys and keys without a view report true. A face or shoulder key on a phone reports
     * true only when its base view and all four _MULTI copies are visible. On a pad it always
     * reports true.
     */
    private boolean isKeyActive(int keyId) {
        String keyName = findKeyName(keyId);
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        keyName = stripMultiSuffix(keyName);
        if (TextUtils.isEmpty(keyName)) {
            return true;
        }
        if (keyName.equals("KEY_A") || keyName.equals("KEY_B")
                || keyName.equals("KEY_X") || keyName.equals("KEY_Y")
                || keyName.equals("KEY_L1") || keyName.equals("KEY_L2")
                || keyName.equals("KEY_R1") || keyName.equals("KEY_R2"))
        {
            DragView dragView = dragViews.get(findKeyCode(keyName));
            if (MainUtils.isPad()) {
                return true;
            }
            if (dragView != null && dragView.getVisibility() == VISIBLE) {
                for (int i=2;i<6;i++) {
                    String multiName = keyName + "_MULTI_" + i;
                    DragView v = dragViews.get(findKeyCode(multiName));
                    if (v == null || v.getVisibility() != VISIBLE) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            DragView view = dragViews.get(findKeyCode(keyName));
            if (view != null) {
                return view.getVisibility() == VISIBLE;
            } else {
                return true;
            }
        }
    }

    /**
     * Codes missing from the id table are read as copies whose source code is 2000 lower. Their
     * label is the source name plus "copy", so code 2005 gives the name of code 5 followed by
     * "copy".
     */
    private String getKeyLabel(int keyCode) {
        int index = indexOfKeyId(keyCode);
        if (index == -1) {
            index = indexOfKeyId(keyCode - 2000);
            return keyNameArray[index] + "copy";
        } else {
            return keyNameArray[index];
        }
    }

    private void addKeyToTemplate(String keyName, KeyMappingData.KeyTemplate keyTemplate, KeyMappingData.Position pos) {
        // The two rockers go to the rocker list. Every other key becomes a multi-function entry
        // under a normal key named without its _MULTI suffix.
        if ("ROCKET_L".equals(keyName) || "ROCKET_R".equals(keyName)) {
            KeyMappingData.Rocker rocker = new KeyMappingData.Rocker();
            KeyMappingData.Rocker storedRocker = (KeyMappingData.Rocker) keyDataMap.get(keyName);
            int rockersize = 0;
            int rockerMode = 0;
            if (storedRocker != null) {
                rockerMode = storedRocker.getRockerMode();
                rockersize = storedRocker.getRockerSize();
                int screenRate = storedRocker.getScreenRange();
                int resiliance = storedRocker.getResilience();
                int sensitivity = storedRocker.getSensitivity();
                int direction = storedRocker.getOrientation();
                int restrict = storedRocker.getComposite();
                rocker.setBorderRelease(storedRocker.getBorderRelease());
                rocker.setShowKeyBtn(storedRocker.isShowKeyBtn());
                rocker.setComposite(restrict);
                rocker.setOrientation(direction);
                rocker.setSensitivity(sensitivity);
                rocker.setResilience(resiliance);
                rocker.setScreenRange(screenRate);
                rocker.setTime(storedRocker.getTime());
                rocker.setSwitchKey(storedRocker.getSwitchKey());

                rocker.setSecondSens(storedRocker.getSecondSens());
                rocker.setSecondTime(storedRocker.getSecondTime());
                // In rocker mode 6, each visible direction view stores its centre into the stored
                // separation object. Hidden directions keep whatever that object already held.
                if (rockerMode == 6) {
                    KeyMappingData.RockerSeparationDirection separationDirection = storedRocker.getRockerSeparationDirection();
                    if ("ROCKET_L".equals(keyName)) {
                        if (leftRockerUp.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerUp.getLeft() + leftRockerUp.getWidth() / 2);
                            p.setY(leftRockerUp.getTop() + leftRockerUp.getHeight() / 2);
                            separationDirection.setTop(p);
                        }
                        if (leftRockerDown.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerDown.getLeft() + leftRockerDown.getWidth() / 2);
                            p.setY(leftRockerDown.getTop() + leftRockerDown.getHeight() / 2);
                            separationDirection.setBottom(p);
                        }
                        if (leftRockerLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerLeft.getLeft() + leftRockerLeft.getWidth() / 2);
                            p.setY(leftRockerLeft.getTop() + leftRockerLeft.getHeight() / 2);
                            separationDirection.setLeft(p);
                        }
                        if (leftRockerRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(leftRockerRight.getLeft() + leftRockerRight.getWidth() / 2);
                            p.setY(leftRockerRight.getTop() + leftRockerRight.getHeight() / 2);
                            separationDirection.setRight(p);
                        }
                    } else {
                        if (rightRockerUp.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerUp.getLeft() + rightRockerUp.getWidth() / 2);
                            p.setY(rightRockerUp.getTop() + rightRockerUp.getHeight() / 2);
                            separationDirection.setTop(p);
                        }
                        if (rightRockerDown.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerDown.getLeft() + rightRockerDown.getWidth() / 2);
                            p.setY(rightRockerDown.getTop() + rightRockerDown.getHeight() / 2);
                            separationDirection.setBottom(p);
                        }
                        if (rightRockerLeft.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerLeft.getLeft() + rightRockerLeft.getWidth() / 2);
                            p.setY(rightRockerLeft.getTop() + rightRockerLeft.getHeight() / 2);
                            separationDirection.setLeft(p);
                        }
                        if (rightRockerRight.getVisibility() == VISIBLE) {
                            KeyMappingData.Position p = new KeyMappingData.Position();
                            p.setX(rightRockerRight.getLeft() + rightRockerRight.getWidth() / 2);
                            p.setY(rightRockerRight.getTop() + rightRockerRight.getHeight() / 2);
                            separationDirection.setRight(p);
                        }
                    }
                    rocker.setRockerSeparationDirection(separationDirection);
                }
            }
            // A mode of 0, which includes having no stored rocker, becomes mode 3 with orientation
            // 1 and a size of at least 100. For example, a stored size of 80 becomes 100, and no
            // stored rocker gives 100.
            if (rockerMode == 0) {
                rocker.setRockerMode(3);
                if(rockersize >= 100){
                    rocker.setRockerSize(rockersize);
                }else{
                    rocker.setRockerSize(100);
                }
                rocker.setOrientation(1);
            } else {
                rocker.setRockerMode(rockerMode);
                rocker.setRockerSize(rockersize);
            }

            rocker.setRockerType(keyName);
            rocker.setPosition(pos);
            keyTemplate.getRockerList().add(rocker);
        } else {
            // A new normal key is stored under the stripped name, while the multi-function entry
            // below keeps the full name including any _MULTI suffix.
            KeyMappingData.NormalKey normalKey = findNormalKey(keyTemplate, keyName);
            if (normalKey == null) {
                normalKey = new KeyMappingData.NormalKey();
                normalKey.setKeyName(stripMultiSuffix(keyName));
                if (KeyNameUtils.isVirtualKey(keyName)) {
                    // When the template has no virtual list, the new normal key is not attached to
                    // the template at all.
                    if (keyTemplate.getVirtualKeyList() != null) {
                        keyTemplate.getVirtualKeyList().add(normalKey);
                    }
                } else {
                    keyTemplate.getNormalKeyList().add(normalKey);
                }
            }

            KeyMappingData.MultiFunctionKey storedMultiFunctionKey = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
            KeyMappingData.MultiFunctionKey multiFunctionKey = new KeyMappingData.MultiFunctionKey();
            multiFunctionKey.setKeyName(keyName);
            multiFunctionKey.setPosition(pos);

            int keyMode = 0;
            int seriesClickTimes = 0;
            if (storedMultiFunctionKey != null) {
                keyMode = storedMultiFunctionKey.getKeyMode();
                seriesClickTimes = storedMultiFunctionKey.getSeriesClickTimes();
                multiFunctionKey.setShowKeyBtn(storedMultiFunctionKey.isShowKeyBtn());
                multiFunctionKey.setSeriesClickMode(storedMultiFunctionKey.getSeriesClickMode());
                multiFunctionKey.setRelateProp(storedMultiFunctionKey.getRelateProp());
                multiFunctionKey.setDirectionKey(storedMultiFunctionKey.getDirectionKey());
                multiFunctionKey.setSlipMode(storedMultiFunctionKey.isSlipMode());
                multiFunctionKey.setSlideScreenProp(storedMultiFunctionKey.getSlideScreenProp());
                multiFunctionKey.setGestureProp(storedMultiFunctionKey.getGestureProp());
                multiFunctionKey.setGestureMode(storedMultiFunctionKey.getGestureMode());
                multiFunctionKey.setGestureCount(storedMultiFunctionKey.getGestureCount());
                multiFunctionKey.setCycleInterval(storedMultiFunctionKey.getCycleInterval());
                multiFunctionKey.setRangeClickProp(storedMultiFunctionKey.getRangeClickProp());
                multiFunctionKey.setFpsShoot(storedMultiFunctionKey.getFpsShoot());

                if (copiedKeyCodes != null && copiedKeyCodes.size() > 0) {
                    for (Integer keyId : copiedKeyCodes) {
                        String name = getKeyLabel(keyId);
                        // Drops the four-character "copy" suffix to compare with the source name,
                        // e.g. "KEY_Acopy" against "KEY_A". Only the first matching copy is
                        // attached, because of the break.
                        if (name.substring(0, name.length() - 4).equals(keyName)) {
                            multiFunctionKey.setCopy(1);
                            KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyDataMap.get(name);
                            DragView dragView = dragViews.get(keyId.intValue());
                            // The copy's position is the centre of its view in parent coordinates.
                            // A 40x40 view at left 100, top 200 gives (120, 220).
                            KeyMappingData.Position p = new KeyMappingData.Position(dragView.getLeft() + dragView.getWidth() / 2, dragView.getTop() + dragView.getHeight() / 2);
                            copyNormalKey.setPosition(p);
                            multiFunctionKey.setCopyNormalKey(copyNormalKey);
                            break;
                        }
                    }
                }
                if (KeyNameUtils.isVirtualKey(keyName)) {
                    multiFunctionKey.setMappingPos(storedMultiFunctionKey.getMappingPos());
                    multiFunctionKey.setVirtualSize(storedMultiFunctionKey.getVirtualSize());
                }
            }

            // A key mode of 0, including when nothing is stored, becomes mode 1 with zero series
            // clicks. Long-click time and separate are copied only for nonzero modes.
            if (keyMode == 0) {
                multiFunctionKey.setKeyMode(1);
                multiFunctionKey.setSeriesClickTimes(0);
            } else {
                multiFunctionKey.setKeyMode(keyMode);
                multiFunctionKey.setLongClickTime(storedMultiFunctionKey.getLongClickTime());
                multiFunctionKey.setSeparate(storedMultiFunctionKey.getSeparate());
                multiFunctionKey.setSeriesClickTimes(seriesClickTimes);
            }
            if (normalKey.getMultiFunctionKeyList() == null) {
                normalKey.setMultiFunctionKeyList(new ArrayList<KeyMappingData.MultiFunctionKey>());
            }
            normalKey.getMultiFunctionKeyList().add(multiFunctionKey);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch marks the layout dirty, including touches that are later ignored or throw.
        dirty = true;
        try {
            // The view's tag must be an Integer key code. Any exception is caught below, and the
            // touch is still reported as consumed.
            final int keyCode = (int) v.getTag();
            final int action = event.getAction();
            // Action and raw screen coordinates are read now, because the posted runnables run
            // about 5 ms later.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            if (v instanceof TeamView) {
                // While blockTouch is set, team views return false so the touch is not consumed.
                if (blockTouch)return false;
                // After the delay, a view that is still INVISIBLE is first centred under the
                // finger before the touch is forwarded to it.
                final MotionEvent copy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(keyCode) != null) {
                            if (dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                                setViewPosition(keyCode, x, y);
                            }
                        }
                        handleTouchActionDirect(action, keyCode, copy);
                        copy.recycle();
                    }
                }, 5);
            } else if (v instanceof VirtualImageView) {
                final MotionEvent copy = MotionEvent.obtain(event);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dragViews.get(keyCode) != null) {
                            if (dragViews.get(keyCode).getVisibility() == View.INVISIBLE) {
                                setViewPosition(keyCode, x, y);
                            }
                        }
                        handleTouchAction(action, keyCode, copy);
                        copy.recycle();
                    }
                }, 5);
            } else {
                // Combo keys are deferred by the same 5 ms but are not repositioned.
                if (comboKeys.contains(keyCode)) {
                    final MotionEvent copy = MotionEvent.obtain(event);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dragViews.get(keyCode) != null) {
                                dragViews.get(keyCode).getVisibility();
                            }
                            handleTouchAction(action, keyCode, copy);
                            copy.recycle();
                        }
                    }, 5);
                } else {
                    handleTouchAction(action, keyCode, event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * DOWN locks both scroll views and the pager so the drag is not taken over by scrolling. It
     * also stores the chosen slot in currentKey. MOVE, UP and CANCEL then go to currentKey rather
     * than to the touched key, and UP and CANCEL unlock scrolling.
     */
    private void handleTouchAction(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                leftScroll.setNoScroll(true);
                rightScroll.setNoScroll(true);
                viewPager.setNoScroll(true);
                // The slot can differ from keyCode: a visible base key sends the drag to its first
                // hidden _MULTI copy.
                currentKey = findFreeMultiKey(keyCode);
                Log.d("KeyAdapterView###", "---- down:" + currentKey);
                updateViewVisibility(currentKey, true);
                setKeyIndexVisibility(keyCode);
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPager.setNoScroll(false);
                rightScroll.setNoScroll(false);
                leftScroll.setNoScroll(false);
                if (dragViews.get(currentKey) != null) {
                    dragViews.get(currentKey).onTouchEvent(event);
                }
                break;
        }
    }

    /**
     * Unlike handleTouchAction, this drives the touched keyCode directly with no slot search.
     * keyCode must have a drag view registered.
     */
    private void handleTouchActionDirect(int action, int keyCode, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                leftScroll.setNoScroll(true);
                rightScroll.setNoScroll(true);
                viewPager.setNoScroll(true);
                updateViewVisibility(keyCode, true);
                dragViews.get(keyCode).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dragViews.get(keyCode).onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                viewPager.setNoScroll(false);
                rightScroll.setNoScroll(false);
                leftScroll.setNoScroll(false);
                dragViews.get(keyCode).onTouchEvent(event);
                break;
        }
    }

    /**
     * Shown once. The "key_is_first_look" preference defaults to true and is set to false only
     * when the guide finishes. The editing layers are hidden while the overlay is up.
     */
    private void showFirstLookGuide() {
        if (!PreferenceManager.getInstance().getBoolean("key_is_first_look", true)) {
            return;
        }
        overlayLayout.removeAllViews();
        overlayLayout.setVisibility(VISIBLE);
        relativeLayout.setVisibility(INVISIBLE);
        interceptLinear.setVisibility(GONE);
        leftFrame.setVisibility(INVISIBLE);
        rightFrame.setVisibility(INVISIBLE);
        List<Integer> layouts = new ArrayList<>();
        layouts.add(R.mipmap.p_two_one);
        layouts.add(R.mipmap.p_two_two);
        // The third guide page appears only on phones outside mode 4.
        if (!MainUtils.isPad() && mode != 4) {
            layouts.add(R.mipmap.p_two_three);
        }
        GuideInjectView guideInjectView = new GuideInjectView(getContext(), layouts);
        guideInjectView.setOnItemClickListener(new GuideInjectView.ItemClickListener() {
            @Override
            public void onItemClick() {
                overlayLayout.removeAllViews();
                // interceptLinear is always hidden on entry but is restored only when autoRepeat
                // is set.
                if (autoRepeat) {
                    interceptLinear.setVisibility(VISIBLE);
                }
                overlayLayout.setVisibility(GONE);
                relativeLayout.setVisibility(VISIBLE);
                leftFrame.setVisibility(VISIBLE);
                rightFrame.setVisibility(VISIBLE);
                PreferenceManager.getInstance().putBoolean("key_is_first_look", false);
            }
        });
        overlayLayout.addView(guideInjectView);
    }
    /**
     * Centres the view on (x, y) through its margins, so its layout params must be
     * MarginLayoutParams. A 60-wide view at x=300 gets a left margin of 270.
     */
    private void setViewPosition(int keyCode, int x, int y) {
        View view = dragViews.get(keyCode);
        if (view != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = x - view.getWidth()/2;
            layoutParams.topMargin = y - view.getHeight()/2;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Showing the guide hides the editing layers and loads the url, whose host its links keep to.
     * Hiding it restores them and only sets the web layout to GONE, without loading anything else.
     */
    private void showGuidePage(boolean show, String url) {
        if (show){
            relativeLayout.setVisibility(INVISIBLE);
            leftFrame.setVisibility(INVISIBLE);
            rightFrame.setVisibility(INVISIBLE);
            webLayout.setVisibility(VISIBLE);
            guideUrl = url;
            webView.loadUrl(url);
        }else {
            relativeLayout.setVisibility(VISIBLE);
            leftFrame.setVisibility(VISIBLE);
            rightFrame.setVisibility(VISIBLE);
            webLayout.setVisibility(GONE);
        }
    }

    /**
     * Touch interception is enabled while the tip is shown. Every way of leaving it (tapping the
     * tip, going to login, tapping the root) must turn interception off and hide the overlay, or
     * touches would stay blocked. A new tip is created on each call.
     */
    public void showLoginTip() {
        setInterceptEnabled(true);
        overlayLayout.setVisibility( VISIBLE);
        loginTip = new LoginTip(context);
        if (TextUtils.isEmpty(accountName)){
            loginTip.setLogoTv(ResourceUtils.getString(R.string.key_login_tip));
        }else {
            loginTip.showAccountTip(ResourceUtils.getString(R.string.key_login_tip),ResourceUtils.getString(R.string.login_acount)+accountName);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity=Gravity.CENTER;
        loginTip.setLayoutParams(params);
        loginTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInterceptEnabled(false);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }
        });
        loginTip.setOnGoLoginListener(new LoginTip.LoginTipListener() {
            @Override
            public void onGoLogin() {
                setInterceptEnabled(false);
                // The package page opens for the current template before the tip is removed.
                SubPageLauncher.openPackagePage(context, currentTemplateKey);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }

            @Override
            public void onClose() {
                setInterceptEnabled(false);
                if (null!=loginTip){
                    overlayLayout.removeView(loginTip);
                }
                overlayLayout.setVisibility( GONE);
            }

        });
        overlayLayout.addView(loginTip);
    }

    /**
     * Empty input keeps the dialog open and only shows a hint.
     */
    public void showNewAddDialog() {
        setInterceptEnabled(true);
        overlayLayout.setVisibility( VISIBLE);
        newAddView = new NewAddView(context, templateNames);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        newAddView.setLayoutParams(params);
        newAddView.setYesOnclickListener(new NewAddView.YesClickListener() {
            @Override
            public void onYes(String content) {
                if (TextUtils.isEmpty(content)) {
                    showTipShort(getResources().getString(R.string.plz_choose));
                } else {
                    // A choice containing the "add" text saves under an empty name. Any other
                    // choice saves under the chosen name.
                    if (content.contains(ResourceUtils.getString(R.string.key_add))) {
                        saveKeyMapping("");
                    } else {
                        saveKeyMapping(content);
                    }
                    updateEmptyState();
                    if (null!=newAddView){
                        overlayLayout.removeView(newAddView);
                    }
                    overlayLayout.setVisibility( GONE);
                    // The template was just saved, so the changed flag is cleared and closing will
                    // not ask to save.
                    dirty=false;
                    setInterceptEnabled(false);
                }
            }

            @Override
            public void onCancel() {
                setInterceptEnabled(false);
                if (null!=newAddView){
                    overlayLayout.removeView(newAddView);
                }
                overlayLayout.setVisibility( GONE);
            }
        });
        overlayLayout.addView(newAddView);
    }



    public void showRecommendTab() {
        layoutThird.setVisibility(VISIBLE);
        layoutKeyMode.setBackground(buttonBgDefault);
        layoutKeyboard.setBackground(null);
        listLayout.setBackground(null);
        layoutSecond.setVisibility(View.INVISIBLE);
        centerLayout.setVisibility(INVISIBLE);
        // The selected tab index is stored per template under the template key plus "table". For
        // example, key "abc" is stored as "abctable" with value 0.
        PreferenceManager.getInstance().putInt(currentTemplateKey+"table",0);
    }

    @Override
    public void onClick(View v) {
        // Most cases clear the key selection and team delete mode, so state from one panel does
        // not carry over to the next.
        switch (v.getId()){
            case R.id.save2:
                showNewAddDialog();
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.tab_my_keys:
                showLayoutMouse();
                resetKeySelection();
                clearTeamSelection();
                hideHintText();
                break;
            case R.id.tab_keys_factory:
                showLayoutKeyboard();
                resetKeySelection();
                clearTeamSelection();
                hideHintText();
                break;
            case R.id.tab_recommend:
                showRecommendTab();
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.clear1:
                showClearAllDialog();
                break;
            case R.id.add_team:
                showAddTeam();
                break;
            case R.id.team_sports:
                showTipLong(ResourceUtils.getString(R.string.team_sports_tip));
                setTeamMode(1);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.team_noml:
                showTipLong(ResourceUtils.getString(R.string.team_noml_tip));
                setTeamMode(2);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.click_synch:
                syncTemplate(true);
                break;
            case R.id.action_cancle:
                cancelLayout.setVisibility(INVISIBLE);

                break;
            // The first tap puts every team view into delete mode and sets blockTouch. A second
            // tap leaves delete mode through clearTeamSelection, which also clears blockTouch.
            case R.id.delect_team:
                if (!blockTouch) {
                    for (TeamView teamView : teamViews) {
                        teamView.showDeleteButton();
                    }
                    blockTouch = true;
                }else {
                    clearTeamSelection();
                }
                resetKeySelection();
                break;
            case R.id.keys_rootview:
                toggleTabOverlay(false);
                resetKeySelection();
                clearTeamSelection();
                break;
            case R.id.btn_close:
                closeCurrentPopup();
                break;
            case R.id.key_tips:
                showGuidePage(true, "https://guide.example/app/app.html#/guide");
                resetKeySelection();
                clearTeamSelection();
                break;
            // The back image shows the key example from keyExampleUrl, with a placeholder while it
            // loads. Tapping smoothImageView hides it again.
            case R.id.key_exp_img:
                backButton.setVisibility(VISIBLE);
                ImageLoaderUtils.loadImageWithResPlaceholder(backButton,keyExampleUrl,R.mipmap.category_default);
                break;
            case R.id.rl_sb_container:
                setInterceptEnabled(true);
                overlayLayout.setVisibility( VISIBLE);
                // The overlay is emptied first so it holds only this settings view.
                overlayLayout.removeAllViews();
                ShowView showView = new ShowView(getContext());
                showView.updateState(currentLayer, alpha);
                showView.setOnItemClickListener(new ShowView.OnConfirmListener() {
                    @Override
                    public void onConfirm(boolean isSelected, int alpha) {
                        // A selected switch maps to layer 0, otherwise to layer 1. The chosen
                        // alpha is kept and passed back through setState the next time the view
                        // opens.
                        if (isSelected) {
                            currentLayer = 0;
                            setState(0);
                        } else {
                            currentLayer = 1;
                            setState(1);
                        }
                        KeyAdapterView.this.alpha = alpha;
                        overlayLayout.removeAllViews();
                        overlayLayout.setVisibility( GONE);
                        setInterceptEnabled(false);
                    }
                });
                overlayLayout.addView(showView);
                break;
            case R.id.rl_stay_vision:
                setInterceptEnabled(true);
                overlayLayout.setVisibility( VISIBLE);
                overlayLayout.removeAllViews();
                // The panel is toggled once when the view opens and once in the callback, so it
                // returns to its previous expand state.
                toggleExpand();
                StayVisionView stayVisionView = new StayVisionView(getContext());
                stayVisionView.setCallBack(new StayVisionView.StayVisionCallback() {
                    @Override
                    public void onResult(boolean isSelected) {
                        layoutSwitch.setBackgroundResource(isSelected ? R.drawable.bg_solid_ff9601_r35 : R.drawable.bg_solid_33a7a7a7_r10);
                        overlayLayout.removeAllViews();
                        overlayLayout.setVisibility( GONE);
                        setInterceptEnabled(false);
                        toggleExpand();
                    }
                });
                overlayLayout.addView(stayVisionView);
                break;
            // The quasi-heart, smart FPS and region cases hide the same editing layers before
            // showing their own page. The region case also shows bottomLayer.
            case R.id.quasi_heart_click:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                setKeysVisible(false);
                hideFpsSwitches();
                showQuasiHeartSetting();
                break;

            case R.id.intelligence_fps_click:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                setKeysVisible(false);
                hideFpsSwitches();
                showFpsSetting();
                break;
            case R.id.recommend_layout:
                showGameKeyList();
                break;
            case R.id.expanded_view_container:
                toggleExpand();
                resetKeySelection();
                clearTeamSelection();
                break;
            // The compare view is removed before it is added again. Adding a view that still has a
            // parent throws IllegalStateException, so repeated taps would crash without the
            // removal.
            case R.id.tv_compare_click:

                toggleExpand();
                resetKeySelection();
                clearTeamSelection();
                overlayLayout.removeView(compareView);
                overlayLayout.addView(compareView);
                // The template id is only passed on when a joystick template is current. Otherwise
                // the compare view keeps whatever id it had before.
                if (null!=currentJoystickTemplate) compareView.setTemplateId(currentJoystickTemplate.getTemplateId());
                overlayLayout.setVisibility( View.VISIBLE);
                break;
            case R.id.smoothImageView:
                backButton.setVisibility(View.GONE);
                break;
            case R.id.distinguish_region:
                removeAllDialogs();
                overlayLayout.removeAllViews();
                relativeLayout.setVisibility(View.INVISIBLE);
                interceptLinear.setVisibility(View.GONE);
                bottomLayer.setVisibility(View.VISIBLE);
                setKeysVisible(false);
                hideFpsSwitches();
                break;
            case R.id.rl_login:

                showLoginTip();
                resetKeySelection();
                clearTeamSelection();
                break;
            default:
                break;
        }
    }

    private void syncTemplate(final boolean isRemove) {
        if (!hasAccount()){
            return;
        }
        // The flag is cleared before the sync starts. Without this, an earlier success would be
        // reported for this attempt when the delayed check reads it after 5000 ms.
        AppConfig.syncSuccess=false;
        // The banner stays disabled until the delayed check re-enables it, so a second sync cannot
        // start while one is pending.
        bannerLayout.setEnabled(false);
        if (bannerLayout.getVisibility()!= View.VISIBLE){
            bannerLayout.setVisibility(View.VISIBLE);
        }
        startSyncAnimation();
        Log.d("vvvvv", "deviceType:" + mode);
        // Mode 4 sends true and, in the delayed check, reads virtualCustomMappings. Other modes
        // send false and read customMappings. Both branches must agree on the mode.
        if (mode == 4) {
            injectManager.removeTemplateMapping(currentTemplateKey, isRemove, true);
            Log.d("vvvvv", "isVirtual5:true");
        } else {
            injectManager.removeTemplateMapping(currentTemplateKey, isRemove, false);
            Log.d("vvvvv", "isVirtual4:false");
        }

        /* 延迟检测是否同步成功 */
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.syncSuccess) {
                    showTipShort("同步成功");
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    showTipShort("同步失败");
                }
                // This stops the endlessly repeating rotation started by startSyncAnimation.
                // Without it, the icon would keep spinning after the result is shown.
                if (spinAnimation!=null) syncIcon.clearAnimation();
                bannerLayout.setEnabled(true);
                KeyMappingData keyData;
                if (mode == 4) {
                    keyData = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
                } else {
                    keyData = InjectKeyManager.customMappings.get(currentTemplateKey);
                }
                // No status is recorded when no mapping is stored under currentTemplateKey.
                // Otherwise 1 marks a successful sync and 0 a failed one.
                if (keyData != null) {
                    keyData.setSyncTemplateStatus(AppConfig.syncSuccess ? 1 : 0);
                }
            }
        }, 5000L);
    }

    /** 开始同步动画 */
    private void startSyncAnimation() {
        // One full turn around the icon's centre (pivot 0.5, 0.5) every 1000 ms, with linear
        // speed. It repeats until clearAnimation is called.
        spinAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(1000);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        syncIcon.startAnimation(spinAnimation);
    }

    /**
     * -1 resets both the first key code and the last index before a new team is picked. Only the
     * first pair of key fields is shown, and auto sync is turned on.
     */
    private void showAddTeam() {
        addTeamLayout.setVisibility(VISIBLE);
        firstKeyCode = -1;
        lastIndex = -1;
        keyOne.setText("");
        keyTwo.setText("");
        keyOne2.setText("");
        keyTwo2.setText("");
        keyOne.setVisibility(VISIBLE);
        keyTwo.setVisibility(VISIBLE);
        keyOne2.setVisibility(GONE);
        keyTwo2.setVisibility(GONE);
        addTeamConfirmText.setVisibility(VISIBLE);
        clearTeamSelection();
        setAutoSyncEnabled(true);
    }

    private void setAutoSyncEnabled(boolean enabled) {
        InjectManager.getInstance().setAutoSync(enabled);
    }

    /**
     * The confirmation appears only if at least one drag view or rocker view is visible. With
     * nothing mapped, the tap does nothing. Null rocker views count as not visible.
     */
    private void showClearAllDialog() {
        boolean hasMappedKeys = false;

        if (dragViews != null && dragViews.size() > 0) {
            for (int i = 0; i < dragViews.size(); i++) {
                int code = dragViews.keyAt(i);
                DragView view = dragViews.get(code);
                if (view != null && view.getVisibility() == VISIBLE) {
                    hasMappedKeys = true;
                    break;
                }
            }
        }

        if (!hasMappedKeys) {
            if (isVisible(leftRockerUp) || isVisible(leftRockerDown) || isVisible(leftRockerLeft)
                    || isVisible(leftRockerRight) || isVisible(rightRockerUp) || isVisible(rockerRBTN)
                    ||isVisible(rockerLeft) ||isVisible(rockerRight)) {
                hasMappedKeys = true;
            }
        }


        if (hasMappedKeys) {
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setTvTitle(R.string.clear_all_key_tip);
            changeKeyView.showSaveLayout2();

            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    // Clearing every key also ends any drag in progress before the views are
                    // reset.
                    dragActive = false;
                    resetKeys();
                    resetKeySelection();
                    clearTeamSelection();
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility(GONE);
                    setInterceptEnabled(false);

                }

                @Override
                public void onCancel() {
                    setInterceptEnabled(false);
                }
                @Override
                public void onDismiss() {
                    setInterceptEnabled(false);
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility( GONE);
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(params);
            overlayLayout.addView(changeKeyView);
            overlayLayout.setVisibility(VISIBLE);
        }
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    /**
     * With unsaved changes, a confirmation is shown only while the main layout is visible. If it
     * is hidden, nothing happens: no prompt and no reset. Without changes, the popup state is
     * reset directly.
     */
    public void closeCurrentPopup() {
        if (dirty) {
            if (relativeLayout.getVisibility() != View.VISIBLE) return;

            overlayLayout.setVisibility(VISIBLE);
            setInterceptEnabled(true);
            ChangeKeyView changeKeyView = new ChangeKeyView(context);
            changeKeyView.setChangeKeyListener(new ChangeKeyView.ChangeKeyListener() {
                @Override
                public void onConfirm() {
                    // The template is saved before the state is reset, because the reset clears
                    // dirty.
                    saveTemplate();
                    resetPopupState();
                }

                @Override
                public void onCancel() {
                    resetPopupState();
                }

                @Override
                public void onDismiss() {
                    setInterceptEnabled(false);
                    overlayLayout.removeAllViews();
                    overlayLayout.setVisibility( GONE);
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            changeKeyView.setLayoutParams(params);
            overlayLayout.addView(changeKeyView);
        } else {
            resetPopupState();
        }
    }
    /**
     * Clearing dirty means the next close does not prompt again.
     */
    private void resetPopupState() {
        dirty = false;
        resetKeySelection();
        clearTeamSelection();
        DialogUtils.dismiss();
    }

    /**
     * Each call builds a new key list view and replaces whatever the card layout held.
     */
    private void showGameKeyList() {
        GameKeyView gameKeyView = new GameKeyView(getContext(), gameAreas);
        cardLayoutB.removeAllViews();
        cardLayoutB.setVisibility(View.VISIBLE);
        cardLayoutB.addView(gameKeyView);
        gameKeyView.setOnAreaOnclickListener(new GameKeyView.OnAreaClickListener() {
            @Override
            public void onClose() {
                cardLayoutB.removeAllViews();
                cardLayoutB.setVisibility(View.GONE);
            }

            @Override
            public void onAreaSelected(KeyMappingData.KeyTemplate template) {
                setTemplate(template, false, true, 0);
            }
        });

    }


    /**
     * A null or empty team list is accepted. blockTouch is always cleared, even if no view was in
     * delete mode.
     */
    private void clearTeamSelection(){
        if (teamViews != null && teamViews.size() > 0) {
            for (TeamView teamView : teamViews) {
                teamView.hideDeleteButton();
            }
        }
        blockTouch = false;
    }

    private void hideHintText() {
        if (compareClickView!=null&&compareClickView.getVisibility()==View.VISIBLE)
            compareClickView.setVisibility(View.GONE);
    }

    private void showHintText() {
        if (compareClickView!=null&&compareClickView.getVisibility()==View.GONE)
            compareClickView.setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than 1 selects team mode 2.
     */
    private void setTeamMode(int teamMode) {
        if (teamMode == 1) {
            teamSportsIcon.setImageResource(R.mipmap.chosen);
            teamNomlIcon.setImageResource(R.mipmap.choose);
            AppConfig.teamMode=1;
        } else {
            AppConfig.teamMode=2;
            teamSportsIcon.setImageResource(R.mipmap.choose);
            teamNomlIcon.setImageResource(R.mipmap.chosen);
        }
    }

    /**
     * Shows or hides the floating drag view for a key code and sets its fixed key icon to the
     * opposite state. Drag views are keyed by the raw key code, while the icon maps are keyed by
     * resolveKeyId(keyCode). Any exception is printed and swallowed, so one view may already be
     * changed when the other is not.
     */
    private void updateViewVisibility(int keyCode, boolean visible) {
        try {
            View dragView = dragViews.get(keyCode);
            // The icon is looked up in imageViews first, then views, then virtualImageViews. The
            // first non-null match wins, so a key present in two maps only ever uses the earlier
            // one.
            View keyView = imageViews.get(resolveKeyId(keyCode));
            if (keyView == null) keyView = views.get(resolveKeyId(keyCode));
            if (keyView == null) keyView = virtualImageViews.get(resolveKeyId(keyCode));

            if (dragView != null) {
                // Key codes stored as values in comboCodeMap are hidden with GONE, so they take no
                // layout space. All other keys use INVISIBLE, which keeps their layout slot.
                if (comboCodeMap.containsValue(keyCode)) {
                    dragView.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    dragView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    if (visible && (keyCode == 1009 || keyCode == 1015)) {
                        ((DragView) dragView).setOutView(true);
                    }
                }
            }
            if (keyView != null) {
                // When the drag view is hidden, the fixed icon always shows again. When the drag
                // view is shown, the icon is hidden only while isKeyActive reports the key as
                // active.
                if (!visible) {
                    keyView.setVisibility(View.VISIBLE);
                } else {
                    keyView.setVisibility(isKeyActive(keyCode) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A d-pad call toggles the overlay. Any other call can only close it. The tab overlay and the
     * pager with its tabs always end in opposite states, and INVISIBLE keeps the pager's layout.
     */
    private void toggleTabOverlay(boolean fromDpad) {
        if (fromDpad) {
            if (tabOverlayLayout.getVisibility() == View.VISIBLE) {
                tabOverlayLayout.setVisibility(View.GONE);
                viewPager.setVisibility(VISIBLE);
                tabLayout.setVisibility(VISIBLE);
            } else {
                tabOverlayLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(INVISIBLE);
                tabLayout.setVisibility(INVISIBLE);
            }
        } else if (tabOverlayLayout.getVisibility() == VISIBLE) {
            tabOverlayLayout.setVisibility(View.GONE);
            viewPager.setVisibility(VISIBLE);
            tabLayout.setVisibility(VISIBLE);
        }
    }

    public void showLayoutKeyboard()
    {
        centerLayout.setVisibility(VISIBLE);
        listLayout.setBackground(bgNormal);
        layoutKeyboard.setBackground(null);
        layoutKeyMode.setBackground(null);
        layoutThree.setVisibility(INVISIBLE);
        layoutSecond.setVisibility(INVISIBLE);
        // The selected tab is stored per template under currentTemplateKey + "table": 1 for
        // keyboard, 2 for mouse. A null key is stored as "nulltable".
        PreferenceManager.getInstance().putInt(currentTemplateKey + "table" , 1);
    }

    public void showLayoutMouse()
    {
        layoutThree.setVisibility(VISIBLE);
        layoutKeyboard.setBackground(bgSelected);
        layoutKeyMode.setBackground(null);
        listLayout.setBackground(null);
        centerLayout.setVisibility(INVISIBLE);
        layoutSecond.setVisibility(INVISIBLE);
        PreferenceManager.getInstance().putInt(currentTemplateKey + "table" , 2);
    }

    private void showTipShort(String text) {
        // Appending "" turns a null text into the string "null". A hide posted by an earlier call
        // still runs, so a tip shown again within 1500 ms can disappear early.
        bannerTextB.setText(text + "");
        bannerTextB.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> bannerTextB.setVisibility(View.GONE), 1500);
    }

    private void showTipLong(String text) {
        this.bannerTextB.setText(text + "");
        this.bannerTextB.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> bannerTextB.setVisibility(View.GONE), 2000);
    }

    private void showTipBottom(String text) {
        countLabelC.setText(text + "");
        countLabelC.setVisibility(View.VISIBLE);
        postDelayed((Runnable) () -> countLabelC.setVisibility(View.GONE), 1500);
    }

    /**
     * The flag is flipped first, so every check below sees the new state. Collapsing also hides
     * the collimator layout, and expanding shows it again through refreshThirdLayout.
     */
    private void toggleExpand() {
        autoRepeat = !autoRepeat;

        if (autoRepeat) {
            RotateAnimation rotateAnimation = new RotateAnimation(180f, 0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            // FillAfter keeps the arrow at its end angle, 0° when expanded and 180° when
            // collapsed, after the 300 ms rotation.
            rotateAnimation.setFillAfter(true);
            bottomLayout2.setVisibility(View.VISIBLE);
            interceptLinear.setVisibility(View.VISIBLE);
            layoutPanel.setVisibility(View.VISIBLE);

            updateSwitchLayout(autoRepeat);
            refreshThirdLayout();
            arrowImage.startAnimation(rotateAnimation);

            if (hasCopyKeyMode14() && DeviceUtils.supportsCombination() && FpsModeManager.getInstance().isEnabled()) {
                distinguishRegion.setVisibility(View.VISIBLE);
                combinationButton.setVisibility(View.VISIBLE);

                // The combination guide appears only once the first-enter preference has been
                // stored as false; while it is missing it reads as true.
                boolean isFirst = PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view",true);
                if (!isFirst) {
                    showCombinationGuide();
                }
            }else {
                distinguishRegion.setVisibility(View.GONE);
                combinationButton.setVisibility(View.GONE);
            }
        } else {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            rotateAnimation.setFillAfter(true);
            bottomLayout2.setVisibility(View.GONE);
            layoutPanel.setVisibility(View.GONE);
            interceptLinear.setVisibility(View.GONE);
            arrowImage.startAnimation(rotateAnimation);
            distinguishRegion.setVisibility(View.GONE);
            combinationButton.setVisibility(View.GONE);
            collimatorLayout.setVisibility(GONE);
            updateSwitchLayout(autoRepeat);
        }
    }

    private void updateSwitchLayout(boolean visible) {
        // The switch is visible only when stay-vision is supported and the panel is expanded. Its
        // background still follows the stored switch state even while it is hidden.
        if (com.dortabex.center.ui.inject.CalibrationManager.getInstance().isStayVisionSupported() && visible) {
            layoutSwitch.setVisibility(VISIBLE);
        } else {
            layoutSwitch.setVisibility(GONE);
        }

        boolean switchStatus = PreferenceManager.getInstance().getBoolean("wzry_stayvision_switch", false);
        if (switchStatus) {
            layoutSwitch.setBackgroundResource(R.drawable.bg_solid_ff9601_r35);
        } else {
            layoutSwitch.setBackgroundResource(R.drawable.bg_solid_7f7f7f_r35);
        }
    }

    public void resetKeys() {
        setRockerDirectionVisible("ROCKET_L", View.VISIBLE);
        setRockerDirectionVisible("ROCKET_R", View.VISIBLE);

        DragView rock1 = dragViews.get(1009);
        if (rock1 != null) {
            decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
            rock1.setVisibility(View.VISIBLE);
            rock1.setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
            rock1.setOutView(true);
        }

        DragView rock2 = dragViews.get(1015);
        if (rock2 != null) {
            decodeAndCacheBitmap(R.mipmap.key_rocker_r_big, 1015);
            rock2.setVisibility(View.VISIBLE);
            rock2.setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
            rock2.setOutView(true);
        }

        // Position and key data maps are cleared and alpha, layer and transparency go back to
        // their defaults before layoutKeys, so the layout is rebuilt from a clean state.
        positionMap.clear();
        keyDataMap.clear();
        defaultAlpha = alphaMax;
        currentAlpha = defaultAlpha;
        currentLayer = 1;
        alpha = 100;

        layoutKeys();

        for (String key : addedKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }

        for (String key : pendingKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }

        // Copied keys are removed from leftFrame and dragViews here, and the copy list is then
        // emptied.
        for (Integer code : copiedKeyCodes) {
            DragView dragView = dragViews.get(code);
            if (dragView != null) {
                leftFrame.removeView(dragView);
            }
            dragViews.remove(code);
        }

        copiedKeyCodes.clear();

        for (Map.Entry<String, List<FpsVirtualSwitchView>> listEntry : fpsSwitchMap.entrySet()) {
            List<FpsVirtualSwitchView> switchViews = listEntry.getValue();
            for (FpsVirtualSwitchView switchView : switchViews) {
                leftFrame.removeView(switchView);
            }
        }
        fpsSwitchMap.clear();

        loadTeamViews();

        // Each remaining key name gets its preference set to true and its indicator hidden. Views
        // without a key name keep their preference unchanged.
        for (int i = 0; i < dragViews.size(); i++) {
            int slotId = dragViews.keyAt(i);
            DragView dragView = dragViews.get(slotId);
            if (dragView != null) {
                String keyName = dragView.getKeyName();
                if (!TextUtils.isEmpty(keyName)) {
                    PreferenceManager.getInstance().putBoolean(keyName, true);
                }
                dragView.setTriangleImage(false, R.mipmap.triangle_down);
            }
        }

        centerLayout.setVisibility(View.VISIBLE);
    }

    public void setTemplate(KeyMappingData.KeyTemplate keyTemplate, boolean isTextShow, boolean isWrite, int pressedIndex) {
        setTemplate(keyTemplate, isTextShow, isWrite, pressedIndex, 0);
    }

    /**
     * The five-argument form stores loadMode, template and pressedIndex and resets the direction
     * views before the null check, so a null template still clears that state and then returns.
     * The four-argument form passes loadMode 0, which is the only value that saves the template to
     * the last-template file below.
     */
    public void setTemplate(KeyMappingData.KeyTemplate template, boolean isTextShow, boolean isWrite, int pressedIndex, int loadMode) {
        this.loadMode = loadMode;
        this.currentTemplate = template;
        this.pressedIndex = pressedIndex;
        this.initDirectionViews();
        if (template == null) {
            return;
        }
        // From here on the local template may be the converted one; keyTemplate gets that
        // converted object, while currentTemplate keeps the object that was passed in.
        if (DeviceUtils.needsTemplateConversion()) {
            template = ResourceUtils.convertTemplate(template);
        }
        this.keyTemplate = template;
        positionMap.clear();
        for (String key : addedKeyNames) {
            updateViewVisibility(comboCodeMap.get(key), false);
        }
        if (pendingKeyNames != null && pendingKeyNames.size() > 0) {
            for (String key : pendingKeyNames) {
                updateViewVisibility(comboCodeMap.get(key), false);
            }
            pendingKeyNames.clear();
        }

        // delayTime changes only when the matching recommend map has an entry for
        // currentTemplateKey. Otherwise, and in any other mode, the value from the previous
        // template is carried into template.setDelayed below.
        if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                int delayTimeTmp = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey).getDelayed();
                delayTime = delayTimeTmp;
            }
        } else if (mode == 1
                || mode == 3) {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                int delayTimeTmp = InjectKeyManager.recommendMappings.get(currentTemplateKey).getDelayed();
                delayTime = delayTimeTmp;
            }
        }

        // Copied key views and FPS switch views from the last template are taken out of
        // leftFrame and their maps before the new template is applied, so they do not stay on
        // screen alongside its keys.
        for (Integer integer : copiedKeyCodes) {
            DragView dragView = dragViews.get(integer);
            if (dragView != null) {
                leftFrame.removeView(dragView);
            }

            dragViews.remove(integer);
        }

        copiedKeyCodes.clear();

        for (Map.Entry<String, List<FpsVirtualSwitchView>> entry : fpsSwitchMap.entrySet()) {
            List<FpsVirtualSwitchView> swsList = entry.getValue();
            for (FpsVirtualSwitchView switchView : swsList) {
                leftFrame.removeView(switchView);
            }
        }
        fpsSwitchMap.clear();

        template.setDelayed(delayTime);
        template.setPackageName(currentTemplateKey);
        if (isTextShow) {
            applyTemplateWithShow(template, pressedIndex);
        } else {
            applyTemplateSettings(template);
        }
        // updateKeyData must run before refreshFirstLayout at the end, because hasCopyKeyMode14
        // reads the keyDataMap entries it writes. keyDataMap is not cleared here, only in
        // resetKeys, so a name the new template lacks keeps its old entry.
        mapTemplatePositions(template);
        loadTemplate(template);
        layoutKeys();
        updateKeyData(template);
        refreshKeyIndexes();
        if (isWrite) {
            injectManager.sendKeyTemplate(template);
        }
        template.setxScale(xScale);
        template.setyScale(dragOffset);

        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                if (rocker != null) {
                    // A rocker in mode 6 gets its own separated layout, and the matching combined
                    // rocker view (1009 for ROCKET_L, 1015 otherwise) is hidden.
                    if (rocker.getRockerMode() == 6) {
                        layoutRockerSeparation(rocker.rockerType, rocker);

                        if ("ROCKET_L".equals(rocker.rockerType)) {
                            if (dragViews.get(1009) != null) {
                                dragViews.get(1009).setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (dragViews.get(1015) != null) {
                                dragViews.get(1015).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // Only loadMode 0 saves. Each mode family has its own last-template map and file: mode 4,
        // mode 2, and everything else.
        if (loadMode == 0) {
            if (mode == 4) {
                InjectKeyManager.getInstance().virtualLastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().virtualLastTemplates, "/virtual_inject_key_last.txt");
            } else if (mode == 2) {
                InjectKeyManager.getInstance().singleLastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().singleLastTemplates, "/single_inject_key_last.txt");
            } else {
                InjectKeyManager.getInstance().lastTemplates.put(currentTemplateKey, template);
                injectManager.writeMappingFile(InjectKeyManager.getInstance().lastTemplates, InjectKeyManager.LAST_FILE_PATH);
            }

            // firstLoad is not changed in this class, so as shown the lastTemplate preference is
            // cleared only if firstLoad is set false elsewhere.
            if (!firstLoad) {
                PreferenceManager.getInstance().putString("lastTemplate", "");
            }
        }

        refreshFirstLayout();
        refreshThirdLayout();
    }

    private void refreshThirdLayout() {
        if (InjectKeyManager.getInstance().hasCollimator()) {
            collimatorLayout.setVisibility(VISIBLE);
        } else {
            collimatorLayout.setVisibility(GONE);
        }
    }

    private void refreshFirstLayout() {
        boolean hasCollimator = hasCopyKeyMode14();
        if (autoRepeat) {
            if (hasCollimator && DeviceUtils.supportsCombination() && FpsModeManager.getInstance().isEnabled()) {
                distinguishRegion.setVisibility(View.VISIBLE);
                combinationButton.setVisibility(View.VISIBLE);
                boolean isFirst = PreferenceManager.getInstance().getBoolean("key_is_first_enter_key_adapter_view",true);
                if (!isFirst) {
                    showCombinationGuide();
                }
            }else {
                distinguishRegion.setVisibility(View.GONE);
                combinationButton.setVisibility(View.GONE);
            }
        } else {
            distinguishRegion.setVisibility(View.GONE);
            combinationButton.setVisibility(View.GONE);
        }
    }

    // Checks whether any mapped key, or its copy, is set to key mode 14.
    private boolean hasCopyKeyMode14() {
        boolean result = false;

        // keyNameArray must be at least as long as keyArray. Entries stored under a key name must
        // be MultiFunctionKey and entries under name + "copy" must be CopyNormalKey, or the casts
        // throw. The rocker names are skipped because they hold Rocker objects.
        for (int i = 0; i < keyArray.length; i++) {
            String keyName = keyNameArray[i];
            boolean contains = keyDataMap.containsKey(keyName);
            if (contains && !"ROCKET_L".equals(keyName) && !"ROCKET_R".equals(keyName)) {
                KeyMappingData.MultiFunctionKey keyData = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
                if (keyData.getKeyMode() == 14) {
                    result = true;
                    break;
                }
            }
        }

        if (!result) {
            for (int i = 0; i < keyArray.length; i++) {
                String keyName = keyNameArray[i];
                boolean contains = keyDataMap.containsKey(keyName + "copy");
                if (contains && !"ROCKET_L".equals(keyName) && !"ROCKET_R".equals(keyName)) {
                    KeyMappingData.CopyNormalKey keyData = (KeyMappingData.CopyNormalKey) keyDataMap.get(keyName + "copy");
                    if (keyData.getKeyMode() == 14) {
                        return true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Preconditions: the rocker list must have no null elements and every rocker must have a
     * non-null type, because both are dereferenced without a check.
     */
    private void updateKeyData(KeyMappingData.KeyTemplate template) {
        List<KeyMappingData.Rocker> rockers = template.getRockerList();
        if (rockers != null) {
            for (KeyMappingData.Rocker rocker : rockers) {
                // Mode 0 is rewritten on the template's own rocker object to mode 3 with
                // orientation 1, so the rest of this loop and keyDataMap only ever see the
                // rewritten value.
                if (rocker.getRockerMode() == 0) {
                    rocker.setRockerMode(3);
                    rocker.setOrientation(1);
                }
                if (rocker.getRockerType().equals("ROCKET_L") && dragViews.get(1009) != null) {
                    // In mode 4 the outView flag follows screenRange: 2 sets it, 1 clears it, and
                    // any other value leaves the view's current setting. Mode 3 always sets it.
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(1009).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(1009).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(1009).setOutView(true);
                    }

                    if (rocker.getComposite() == 1) {
                        dragViews.get(1009).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                        dragViews.get(1009).setOutViewImg(R.mipmap.key_l_bg);
                    } else {
                        dragViews.get(1009).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                        dragViews.get(1009).setOutViewDefaultBackground();
                    }
                }
                // In mode 2 the right rocker view is not updated at all, but its data is still
                // stored in keyDataMap below.
                if (rocker.getRockerType().equals("ROCKET_R") && dragViews.get(1015) != null && mode != 2) {
                    if (rocker.getScreenRange() == 2 && rocker.getRockerMode() == 4) {
                        dragViews.get(1015).setOutView(true);
                    } else if (rocker.getScreenRange() == 1 && rocker.getRockerMode() == 4) {
                        dragViews.get(1015).setOutView(false);
                    }
                    if (rocker.getRockerMode() == 3) {
                        dragViews.get(1015).setOutView(true);
                    }

                    if (rocker.getComposite() == 1) {
                        dragViews.get(1015).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                        dragViews.get(1015).setOutViewImg(R.mipmap.key_r_bg);
                    } else {
                        dragViews.get(1015).setDragViewBitmap(DrawableBitmapUtils.toBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                        dragViews.get(1015).setOutViewDefaultBackground();
                    }
                }
                // The Gson round trip stores a separate copy, so later edits to keyDataMap entries
                // do not change the template's rocker.
                keyDataMap.put(rocker.getRockerType(), gson.fromJson(gson.toJson(rocker), KeyMappingData.Rocker.class));
            }
        }

        List<KeyMappingData.NormalKey> normalKeys = template.getNormalKeyList();
        if (normalKeys != null) {
            for (KeyMappingData.NormalKey normalKey : normalKeys) {
                List<KeyMappingData.MultiFunctionKey> list = normalKey.getMultiFunctionKeyList();
                if (list != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : list) {
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        // Keys without a position get no icon update.
                        if (position != null) {
                            updateMultiIcon(multiFunctionKey.getKeyName(), findKeyCode(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }

        List<KeyMappingData.NormalKey> copyKeys = template.getVirtualKeyList();
        if (copyKeys != null) {
            for (KeyMappingData.NormalKey normalKey : copyKeys) {
                List<KeyMappingData.MultiFunctionKey> list = normalKey.getMultiFunctionKeyList();
                if (list != null) {
                    for (KeyMappingData.MultiFunctionKey multiFunctionKey : list) {
                        KeyMappingData.Position position = multiFunctionKey.getPosition();
                        if (position != null) {
                            updateMultiIcon(multiFunctionKey.getKeyName(), findKeyCode(multiFunctionKey.getKeyName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
     * assignment. A missing id throws a NullPointerException when setting the listener.
     */
    public <V> V findViewWithClick(@IdRes int id, OnClickListener l) {
        View view = findViewById(id);
        view.setOnClickListener(l);
        return (V) view;
    }

    public <V> V findView(@IdRes int id) {
        return (V) findViewById(id);
    }

    /**
     * This looks up the view under the given root, not under this view, and stores the tag on it
     * for the touch handler.
     */
    public <V> V findViewWithTouch(@IdRes int id, OnTouchListener l, Integer tag, View root) {
        View view = root.findViewById(id);
        view.setOnTouchListener(l);
        view.setTag(tag);
        return (V) view;
    }

    private void showCopyDeletePopup(View anchor) {
        try {
            LogUtils.log("onLongClick6\n", "test5");
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            // Keys within 340 px of the top of the screen get the bottom layout, and the popup
            // opens below the key. All other keys get a popup above them.
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_pop, null);
            }
            LinearLayout copyBtn = view.findViewById(R.id.copy);
            LinearLayout deleteBtn = view.findViewById(R.id.delect);

            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px266);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            copyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyKey(anchor);
                    popupWindow.dismiss();
                }
            });
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (copiedKeyCodes != null && copiedKeyCodes.size() > 0) {
                        // This key already has a copy at tag + 2000, and deleting the source also
                        // removes that copy. A confirmation overlay is shown first, and both of
                        // its outcomes reset interception and clear the overlay.
                        if (copiedKeyCodes.contains((Integer) anchor.getTag() + 2000)) {
                            setInterceptEnabled(true);
                            DelectCopyKey deleteView = new DelectCopyKey(getContext());
                            deleteView.setOnItemClickListener(new DelectCopyKey.OnItemClickListener() {
                                @Override
                                public void onOk() {
                                    deleteKey(anchor);
                                    setInterceptEnabled(false);
                                    overlayLayout.removeAllViews();
                                    overlayLayout.setVisibility(GONE);
                                }

                                @Override
                                public void onClose() {
                                    setInterceptEnabled(false);
                                    overlayLayout.removeAllViews();
                                    overlayLayout.setVisibility(GONE);
                                }
                            });
                            overlayLayout.setVisibility(VISIBLE);
                            overlayLayout.addView(deleteView);
                        } else {
                            //delete
                            deleteKey(anchor);
                        }
                    } else {
                        deleteKey(anchor);
                    }

                }
            });

            // With clipping off, the popup may extend past the screen edges near the borders.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // onLongClick clears the static enableFlag, and every way the popup closes
                    // sets it back to true here.
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();


            if (pos[1] < 340) {
                LogUtils.log("onLongClick8: x:" + (pos[0] + anchor.getWidth() / 2 - width / 2) + "\n" +
                        "y:" + (pos[1] + height / 2 - getResources().getDimensionPixelOffset(R.dimen.px5)) + "\n", "test5");
                // Centres the popup horizontally on the key. For example, with pos[0] = 500, a key
                // width of 100 and a popup width of 230, x = 500 + 50 - 115 = 435.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 - width / 2,
                        pos[1] + height / 2 - getResources().getDimensionPixelOffset(R.dimen.px5));
            } else {
                LogUtils.log("onLongClick9: x:" + (pos[0] + anchor.getWidth() / 2 - width / 2) + "\n" +
                        "y:" + (pos[1] - height) + "\n", "test5");
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            LogUtils.log("onLongClick7:" + e.getMessage() + "\n", "test5");
            e.printStackTrace();
        }
    }

    private void showTeamPopup(View anchor) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout deleteBtn = view.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteKey(anchor);
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            if (pos[1] < 340) {
                // Unlike the copy popup, this one is shifted 5 px right. Below the key, it opens a
                // full popup height lower.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] + height);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positioned against anchor, but the delete acts on target.
     */
    private void showTeamPopupAt(View anchor, View target) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            View view;
            if (pos[1] < 340) {
                view = inflater.inflate(R.layout.copy_team_pop_bottom, null);
            } else {
                view = inflater.inflate(R.layout.copy_team_pop, null);
            }
            LinearLayout deleteBtn = view.findViewById(R.id.delect);
            int width = getResources().getDimensionPixelOffset(R.dimen.px230);
            int height = getResources().getDimensionPixelOffset(R.dimen.px122);
            PopupWindow popupWindow = new PopupWindow(view, width, height);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            deleteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    deleteKey(target);
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enableFlag = true;
                }
            });
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            ColorDrawable cd = new ColorDrawable(0xffffffff);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            if (pos[1] < 340) {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] + height);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        pos[0] + anchor.getWidth() / 2 + 5 - width / 2,
                        pos[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyKey(View anchor) {
        int index = indexOfKeyId((Integer) anchor.getTag());
        String value = getKeyLabel((Integer) anchor.getTag());
        // The checks run in this order: combination keys, rockers, keys that are already copies,
        // and keys that already have a copy. Only after all of them is any state changed.
        if (comboCodeMap.containsKey(value)) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_1));
            return;
        }
        if (value.equals("ROCKET_L") || value.equals("ROCKET_R")) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_2));
            return;
        }
        if (value.contains("copy")) {
            showTipShort(ResourceUtils.getString(R.string.keys_copy_3));
            return;
        }

        int code = keyArray[index];
        DragView dragView = dragViews.get(code);
        float x = dragView.getLeft() + dragView.getWidth() / 2;
        // The copy is placed at the source's horizontal centre, a quarter of the way down the
        // source, so it does not sit exactly on top of it.
        float y = dragView.getTop() + dragView.getHeight() / 4;
        // a copied key uses the source key id offset by 2000
        int tag = code + 2000;
        String name = value + "copy";

        if(copiedKeyCodes.contains(tag)){
            showTipShort(ResourceUtils.getString(R.string.keys_copy_4));
            return;
        }else if (value.contains("_MULTI")){
            showTipShort(ResourceUtils.getString(R.string.keys_copy_5));
            return;
        }

        // The position and the key data are registered under the copy's id and name before its
        // drag view is created. The copy reuses the bitmap cached for the source code.
        KeyMappingData.Position pos = new KeyMappingData.Position(x, y);
        positionMap.put(tag, pos);
        KeyMappingData.CopyNormalKey copyKey = new KeyMappingData.CopyNormalKey();
        copyKey.setKeyMode(1);
        copyKey.setKeyName(name);
        copyKey.setSeriesClickTimes(0);
        keyDataMap.put(name, copyKey);

        copiedKeyCodes.add(tag);
        addOrUpdateDragView(tag, bitmapCache.get(code), (int) x, (int) y, null);
        updateViewVisibility(tag, true);
        dragViews.get(tag).setCopyViewVisible(true);
    }

    @Override
    public boolean onLongClick(View view) {
        hideHints();
        LogUtils.log("onLongClick\n", "test5");
        enableFlag = false;
        if (overlayLayout.getVisibility() != VISIBLE) {
            LogUtils.log("onLongClick1\n", "test5");
            // Keys in keyCodesSubset always get the delete-only popup. Other keys get it only on a
            // team device in team mode, and get copy and delete otherwise.
            if (!containsKeyId((Integer) view.getTag())) {
                LogUtils.log("onLongClick2\n", "test5");
                if (DeviceUtils.isTeamDevice() && DeviceUtils.isTeamMode()){
                    LogUtils.log("onLongClick3\n", "test5");
                    showTeamPopup(view);
                }else {
                    LogUtils.log("onLongClick4\n", "test5");
                    showCopyDeletePopup(view);
                }
            } else {
                LogUtils.log("onLongClick5\n", "test5");
                showTeamPopup(view);
            }
        }
        PreferenceManager.getInstance().putBoolean("is_first_show_delect", false);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

    private void hideHints() {
        badgeIconB.setVisibility(GONE);
        bannerTextA.setVisibility(GONE);
    }

    @Override
    public void onDown(View view) {
        String name;
        // A tag that is not in keyArray is taken as a copy. Its source id is tag - 2000, and its
        // data name is the source name plus "copy".
        int index = indexOfKeyId((Integer) view.getTag());
        if (index == -1) {
            index = indexOfKeyId((Integer) view.getTag()-2000);
            name = keyNameArray[index] + "copy";
        } else {
            name = keyNameArray[index];
        }
        // isKeyBound is also true when keyDataMap is null.
        if (keyDataMap != null && keyDataMap.get(name) == null) {
            isKeyBound = false;
        } else {
            isKeyBound = true;
        }
    }


    @Override
    public void onUp(View view) {
        // Any release marks the layout as modified. The guide appears only if the key moved during
        // this gesture, and moved is reset for the next one.
        dirty = true;
        enableFlag = true;
        hideHints();
        showKeyPanel();
        if (moved) {
            showFirstLookGuide();
        }
        moved = false;
        //写入第一次弹出操作指南
        PreferenceManager.getInstance().putBoolean("fisrt_handle" + AppConfig.userIdText, false);
        int index = indexOfKeyId((Integer) view.getTag());
        if (index != -1) {
            if (keyNameArray.length > index) {
                String name = keyNameArray[index];
                if (name.equals("ROCKET_L")) {
                    // The rocker's direction views are laid out again around the released view's
                    // centre.
                    layoutLeftRockerDirections(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
                if (name.equals("ROCKET_R")) {
                    layoutRightRockerDirections(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
                }
            }
        }
    }

    private void deleteKey(View anchor) {
        Integer tag = (Integer) anchor.getTag();
        DragView dragView = dragViews.get(tag);
        if (dragView != null) {
            String name = dragView.getKeyName();
            if (!TextUtils.isEmpty(name)) {
                keyDataMap.remove(name);
                PreferenceManager.getInstance().putBoolean(name, true);
            }
        }

        // Copies are named with a "copy" suffix, so deleting a copy removes only its own view and
        // its id. Deleting a source key also removes its copy at tag + 2000, then moves the key
        // back into its panel slot.
        if (getKeyLabel(tag).contains("copy")) {
            DragView drag = dragViews.get(tag);
            if (drag != null) {
                mMouseHotKeysView.removeView(drag);
            }
            dragViews.remove(tag);
            // tag is an Integer, so this calls remove(Object) and removes the value. Unboxing it
            // here would switch to remove(int) and remove by index.
            copiedKeyCodes.remove(tag);
        } else {
            DragView drag = dragViews.get(tag + 2000);
            if (drag != null) {
                mMouseHotKeysView.removeView(drag);
                dragViews.remove(tag + 2000);
                // Integer.valueOf is required because tag + 2000 is an int, and List.remove(int)
                // would remove by index instead of removing this value.
                copiedKeyCodes.remove(Integer.valueOf(tag + 2000));
            }

            DragView dragView1 = dragViews.get(tag);
            if (dragView1 != null) {
                dragView1.setTriangleImage(false, R.mipmap.triangle_down);
            }

            int index = indexOfKeyId(tag);
            if (index >= 0 && index < keyNameArray.length) {
                List<FpsVirtualSwitchView> list = fpsSwitchMap.get(keyNameArray[index]);
                if (list != null) {
                    for (FpsVirtualSwitchView v : list) {
                        mMouseHotKeysView.removeView(v);
                    }
                    fpsSwitchMap.remove(keyNameArray[index]);
                }
            }

            // The slot view is looked up in imageViews, then views, then virtualImageViews. If
            // none has it, the key is only hidden, and its position and list entries are left as
            // they are.
            View mapImageView = imageViews.get(resolveKeyId(tag));
            if (mapImageView == null) {
                mapImageView = views.get(resolveKeyId(tag));
            }
            if (mapImageView == null)
                mapImageView = virtualImageViews.get(tag);
            if (mapImageView == null) {
                updateViewVisibility(tag, false);
                return;
            }

            if (pendingKeyNames != null && pendingKeyNames.size() > 0) {
                Iterator<String> iterator = pendingKeyNames.iterator();
                while (iterator.hasNext()) {
                    if (comboCodeMap.get(iterator.next()) == tag) {
                        iterator.remove();
                    }
                }
            }
            // Adds up the offsets of each enclosing layout, so the key's centre lands on the
            // centre of its slot image in this view's coordinates.
            int x = centerLayout.getLeft() + relativeLayout.getLeft() + mapImageView.getLeft() + mapImageView.getWidth() / 2;
            int y = bottomLayout2.getTop() + relativeLayout.getTop() + viewPager.getTop() + centerLayout.getTop() + mapImageView.getTop() + mapImageView.getHeight() / 2;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) anchor.getLayoutParams();
            marginLayoutParams.leftMargin = x - anchor.getWidth() / 2;
            marginLayoutParams.topMargin = y - anchor.getWidth() / 2;
            positionMap.remove(tag);
            anchor.setLayoutParams(marginLayoutParams);
            updateViewVisibility(tag, false);
            setKeyIndexVisibility(tag);
            // Only ids 1009 and 1015 also hide their rocker direction views and mark the drag view
            // as out.
            if (tag == 1009) {
                setRockerDirectionVisible("ROCKET_L", 0);
                dragViews.get(1009).setOutView(true);
            }
            if (tag == 1015) {
                setRockerDirectionVisible("ROCKET_R", 0);
                dragViews.get(1015).setOutView(true);
            }
        }
    }

    /**
     * Returns the first matching index, or -1 when keyId is not in keyArray.
     */
    private int indexOfKeyId(int keyId) {
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == keyId) return i;
        }
        return -1;
    }

    private boolean containsKeyId(int keyId) {
        for (int i : keyCodesSubset) {
            if (i == keyId) return true;
        }
        return false;
    }

    @Override
    public void onZoom(View view, int width) {
        int index = indexOfKeyId((Integer) view.getTag());
        String name = keyNameArray[index];
        if (name.equals("ROCKET_L")
                || name.equals("ROCKET_R")) {
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(name);
            if (rocker == null) {
                rocker = new KeyMappingData.Rocker();
                keyDataMap.put(name, rocker);
            }
            // width / 2 is an integer division, done before the float divide. For example, width
            // 301 with dragOffset 1.5 gives 150 / 1.5 = 100. A zero dragOffset gives Infinity,
            // which the cast turns into Integer.MAX_VALUE.
            int size = (int) (width / 2 / dragOffset);
            // Sizes below 100 are stored as 100, so 100 is the smallest rocker size ever written.
            if (size < 100) {
                rocker.setRockerSize(100);
            } else {
                rocker.setRockerSize(size);
            }
        }
    }

    /**
     * Only keys that are VISIBLE are collected. Calling this with visible = false records the
     * shown keys, and a later call with true restores that same list. hiddenViews must therefore
     * not be cleared between the two calls.
     */
    private void setKeysVisible(boolean visible) {
        for (int i = 0; i < dragViews.size(); i++) {
            View view = dragViews.get(dragViews.keyAt(i));
            if (view.getVisibility() == View.VISIBLE) {
                hiddenViews.add(view);
            }
        }

        for (View child : hiddenViews) {
            if (visible) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
        relativeLayout.clearAnimation();

        if (visible) {
            if (autoRepeat) {
                // The intercept row is shown only while autoRepeat is on.
                interceptLinear.setVisibility(VISIBLE);
            }
            relativeLayout.setVisibility(VISIBLE);
        } else {
            interceptLinear.setVisibility(GONE);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

    }

    private void showEditorPanels() {
        setKeysVisible(true);
        // The list is cleared only after the keys have been restored, so each hide and show cycle
        // starts fresh.
        hiddenViews.clear();
        combinationContainer.setVisibility(VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        if (autoRepeat) {
            interceptLinear.setVisibility(VISIBLE);
        }
        mMouseHotKeysView.setVisibility(VISIBLE);
        mLoadFailView.setVisibility(VISIBLE);
        overlayLayout.setVisibility(GONE);
    }

    private void addBitmapKey(Bitmap first, int keyId, int x, int y) {
        addOrUpdateDragView(keyId, first, x, y, null);
        // The key is forced visible whether it was just added or updated.
        dragViews.get(keyId).setVisibility(VISIBLE);
    }

    public void updateMultiIcon(String key, int index) {
        if (dragViews.get(index) == null) return;
        // The corner icon is hidden first. It is shown again only for keyMode 9: triangle_down
        // when separate is 0, triangle otherwise. The entry under key must be a MultiFunctionKey
        // or absent, or the cast throws.
        dragViews.get(index).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.MultiFunctionKey multiKey = (KeyMappingData.MultiFunctionKey) keyDataMap.get(key);
        if (multiKey != null) {
            int isSeparate = multiKey.getSeparate();
            if (multiKey.getKeyMode() == 9) {
                if (isSeparate == 0) {
                    dragViews.get(index).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(index).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    public void updateCopyIcon(String key, int index) {
        if (dragViews.get(index) == null) return;
        // Same rule as updateMultiIcon, but the entry under key must be a CopyNormalKey or absent.
        dragViews.get(index).setTriangleImage(false, R.mipmap.triangle_down);
        KeyMappingData.CopyNormalKey copyNormalKey = (KeyMappingData.CopyNormalKey) keyDataMap.get(key);
        if (copyNormalKey != null) {
            int isSeparate = copyNormalKey.getSeparate();
            if (copyNormalKey.getKeyMode() == 9) {
                if (isSeparate == 0) {
                    dragViews.get(index).setTriangleImage(true, R.mipmap.triangle_down);
                } else {
                    dragViews.get(index).setTriangleImage(true, R.mipmap.triangle);
                }
            }
        }
    }

    private void applyRockerSeparation(boolean isShow) {
        if (isShow){
            if (keyDataMap.containsKey("ROCKET_R")) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get("ROCKET_R");
                if (rocker!=null && rocker.getRockerMode() == 6){ //摇杆模式是6---分离
                    KeyMappingData.RockerSeparationDirection separationDirection = rocker.getRockerSeparationDirection();
                    if (separationDirection!=null){
                        setRockerDirectionVisible("ROCKET_R",separationDirection.getDirection());
                    }
                }
            }
            if(keyDataMap.containsKey("ROCKET_L")){
                KeyMappingData.Rocker rocker2 = (KeyMappingData.Rocker) keyDataMap.get("ROCKET_L");
                if ( rocker2!=null&&rocker2.getRockerMode() == 6){
                    KeyMappingData.RockerSeparationDirection separationDirection = rocker2.getRockerSeparationDirection();
                    if (separationDirection!=null){
                        setRockerDirectionVisible("ROCKET_L",separationDirection.getDirection());
                    }
                }
            }


        }else {
            setRockerDirectionVisible("ROCKET_R",0);
            setRockerDirectionVisible("ROCKET_L",0);
        }

    }

    //dragView点击事件
    @Override
    public void onClickView(View view) {
        dragActive = false;//可以点击，燥作点击事件

        removeAllDialogs();//1，移除所有弹出个窗口

        //2，处理一下数据
        overlayLayout.removeAllViews(); //移除之前旧的的View
        relativeLayout.setVisibility(INVISIBLE);
        interceptLinear.setVisibility(GONE);
        overlayLayout.setVisibility(VISIBLE);
        int initIndex = indexOfKeyId((Integer) view.getTag());
        final String keyName = (initIndex == -1) ? keyNameArray[indexOfKeyId((Integer) view.getTag() - 2000)] + "copy" : keyNameArray[initIndex];
        final int viewId = (Integer) view.getTag();
        float centerX = view.getLeft() + (view.getWidth() / 2);
        float centerY = view.getTop() + (view.getHeight() / 2);
        final Bitmap bitmap = bitmapCache.get(view.getTag());
        setKeysVisible(false);
        hideFpsSwitches();

        if (initIndex == -1) {//复制键
            final Bitmap bitmapK = DrawableUtils.getViewBitmap(dragViews.get(viewId));
            final KeyMappingData.CopyNormalKey kData = (KeyMappingData.CopyNormalKey) keyDataMap.get(keyName);
            final KeySettingCopyView kFsettingView = new KeySettingCopyView(context, keyName, bitmapK, kData, (int) centerX, (int) centerY,false);
            applyRockerSeparation( false );//显示时候方向设置黑影都先隐藏起来
            kFsettingView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onClose() {
                    overlayLayout.removeView(kFsettingView);
                    showEditorPanels();
                    showFpsSwitches();
                    updateCopyIcon(keyName, viewId);
                    addBitmapKey(bitmapK, viewId, (int) centerX, (int) centerY);
                    //打开方向设置展示
                    applyRockerSeparation( true );
                    refreshFirstLayout();
                }

                @Override
                public void onSave(Object obj) {
                    KeyMappingData.CopyNormalKey keyF = (KeyMappingData.CopyNormalKey) obj;
                    overlayLayout.removeView(kFsettingView);
                    keyDataMap.put(keyName, keyF);
                    showEditorPanels();
                    showFpsSwitches();
                    updateCopyIcon(keyName, viewId);
                    addBitmapKey(bitmapK, viewId, (int) centerX, (int) centerY);
                    //打开方向设置展示
                    applyRockerSeparation( true );
                    refreshFirstLayout();
                }
            });
            overlayLayout.addView(kFsettingView);
        } else if(keyName.equals("ROCKET_L") || keyName.equals("ROCKET_R")){
            dragViews.get(viewId).setVisibility(VISIBLE);
            KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyName);
            if (rocker==null) rocker = new KeyMappingData.Rocker();//解决rocker==null的情况
            final NewKeyRockerSettingView keyRockerSettingView = new NewKeyRockerSettingView(context, keyName, bitmap, rocker, false,currentTemplateKey,centerX,centerY);
            final NewKeyRockerSettingView finalKeyRockerSettingView = keyRockerSettingView;
            keyRockerSettingView.setKeySettingOnclickListener(new NewKeyRockerSettingView.KeySettingListener() {
                @Override
                public void onClosed(int opacity) {
                    if (finalKeyRockerSettingView !=null){
                        overlayLayout.removeView(finalKeyRockerSettingView);
                    }
                    try {
                        KeyMappingData.Rocker keyF = (KeyMappingData.Rocker) keyDataMap.get(keyName);
                        if (keyF==null) keyF = new KeyMappingData.Rocker();
                        if (keyName.equals("ROCKET_L")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                dragViews.get(viewId).setOutViewDefaultBackground();
                            }
                            if (keyF.getRockerSize() != 0) {
                                applyDragViewScale(keyF.getRockerSize(), 1009);
                            }
                        }
                        if (keyName.equals("ROCKET_R")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                dragViews.get(viewId).setOutViewDefaultBackground();
                            }
                            if (keyF.getRockerSize() != 0) {
                                applyDragViewScale(keyF.getRockerSize(), 1015);
                            }
                        }
                        showEditorPanels();
                        showFpsSwitches();
                        if (view instanceof DragView) {
                            setRockerDirectionVisible(keyName, 0);//隐藏黑影
                        }
                        if (keyF!=null&&keyF.getRockerMode() == 6) {//分离模式
                            dragViews.get(viewId).setVisibility(INVISIBLE);//隐藏
                            setRockerDirectionVisible(keyName, finalKeyRockerSettingView.direction); //显示摇杆黑影
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRockerSaved(KeyMappingData.Rocker keyF) {
                    if (finalKeyRockerSettingView !=null)overlayLayout.removeView(finalKeyRockerSettingView);
                    try {
                        if (keyF!=null){
                            keyDataMap.put(keyName, keyF);

                            int opList = keyF.getRockerSize();
                            if (opList  != 0) {
                                if ("ROCKET_L".equals(keyF .getRockerType())){
                                    setLeftRockerRadius(opList );
                                    applyDragViewScale(opList , 1009);
                                }
                            }
                            if (opList != 0) {
                                if (("ROCKET_R".equals(keyF.getRockerType()))){
                                    setRightRockerRadius(opList );
                                    applyDragViewScale(opList , 1015);
                                }
                            }
                        }

                        if (keyName.equals("ROCKET_L")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                                decodeAndCacheBitmap(R.mipmap.key_c_rocker_l_big, 1009);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                                decodeAndCacheBitmap(R.mipmap.key_rocker_l_big, 1009);
                                dragViews.get(viewId).setOutViewDefaultBackground();
                            }
                        }
                        if (keyName.equals("ROCKET_R")) {
                            if (keyF.getComposite() == 1) {//综合摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                                dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                                decodeAndCacheBitmap(R.mipmap.key_c_rocker_r_big, 1015);
                            } else {//普通摇杆
                                dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                                decodeAndCacheBitmap(R.mipmap.key_rocker_r_big,1015);
                                dragViews.get(viewId).setOutViewDefaultBackground();
                            }
                        }
                        showEditorPanels();
                        showFpsSwitches();
                        if (keyF.getRockerMode()==6){
                            dragViews.get(viewId).setVisibility(INVISIBLE);//隐藏
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onSizeChanged(int radius) {
                    if (radius != 0) {
                        if ("ROCKET_L".equals(keyName )){
                            applyDragViewScale(radius, 1009);
                        }
                    }
                    if (radius != 0) {
                        if (("ROCKET_R".equals(keyName))){
                            applyDragViewScale(radius, 1015);
                        }
                    }

                }

                @Override
                public void onCompositeToggled(boolean isCallBigBg) {
                    if (keyName.equals("ROCKET_L")) {
                        if (isCallBigBg ) {//综合摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_l_big)));
                            dragViews.get(viewId).setOutViewImg(R.mipmap.key_l_bg);
                        } else {//普通摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_l_big)));
                            dragViews.get(viewId).setOutViewDefaultBackground();
                        }

                    }
                    if (keyName.equals("ROCKET_R")) {
                        if (isCallBigBg ) {//综合摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_c_rocker_r_big)));
                            dragViews.get(viewId).setOutViewImg(R.mipmap.key_r_bg);
                        } else {//普通摇杆
                            dragViews.get(viewId).setDragViewBitmap(DrawableBitmapUtils.drawableToBitmap(loadDrawable(R.mipmap.key_rocker_r_big)));
                            dragViews.get(viewId).setOutViewDefaultBackground();
                        }
                    }
                }

                @Override
                public void onPanelToggled(boolean isShowBg, boolean isShowKey) {
                    if (keyName.equals("ROCKET_L")) {
                        dragViews.get(viewId).setOutView(isShowBg );//摇杆黑影
                    }
                    if (keyName.equals("ROCKET_R")) {
                        dragViews.get(viewId).setOutView(isShowBg);//摇杆黑影
                    }
                    dragViews.get(viewId).setVisibility(isShowKey ? VISIBLE : INVISIBLE);//摇杆按钮
                    if (isShowKey){
                        setRockerDirectionVisible(keyName,0);//隐藏摇杆模式
                    }else {
                        setRockerDirectionVisible(keyName,finalKeyRockerSettingView.direction);//当前摇杆模式
                    }

                }

                @Override
                public void onDirectionChanged(int mode) {
                    if (view instanceof DirectionDragView) {
                        if (keyName.equals("ROCKET_L")) {
                            DragView dragView = dragViews.get(viewId);
                            int x = dragView.getLeft() + dragView.getWidth() / 2; //再算左边按键摇杆
                            int y = dragView.getTop() + dragView.getHeight() / 2;
                            layoutLeftRockerDirections(x, y);
                        }else{
                            DragView dragView = dragViews.get(viewId);
                            int x = dragView.getLeft() + dragView.getWidth() / 2; //再算右边按键摇杆
                            int y = dragView.getTop() + dragView.getHeight() / 2;
                            layoutRightRockerDirections(x, y);
                        }
                    }
                    setRockerDirectionVisible(keyName, mode);//按模式显示方向黑影
                }
            });
            overlayLayout.addView(keyRockerSettingView);
        } else {
            Log.d("KeyAdapterView###","1");
            applyRockerSeparation( false);
            KeyMappingData.MultiFunctionKey keyF = (KeyMappingData.MultiFunctionKey) keyDataMap.get(keyName);
            KeySettingNomView kFunSettingNomView = new KeySettingNomView(context, keyName, bitmap, keyF, (int) centerX, (int) centerY,false);
            kFunSettingNomView.setKeySettingCallbackListener(new KeySettingView.KeySettingCallback() {
                @Override
                public void onClose() {
                    overlayLayout.removeView(kFunSettingNomView);
                    showEditorPanels();
                    showFpsSwitches();
                    //没有修改数据修改背景
                    updateMultiIcon(keyName,viewId);
                    //打开方向设置展示
                    applyRockerSeparation(true);
                    refreshFirstLayout();
                }
                @Override
                public void onSave(Object obj) {
                    KeyMappingData.MultiFunctionKey keyF= (KeyMappingData.MultiFunctionKey) obj;
                    overlayLayout.removeView(kFunSettingNomView);
                    keyDataMap.put(keyName, keyF);
                    showEditorPanels();
                    showFpsSwitches();
                    updateMultiIcon(keyName,viewId);
                    applyRockerSeparation(true);
                    refreshFpsSwitch(keyF);
                    keyF.getKeyMode();
                    refreshFirstLayout();
                }
            });
            overlayLayout.addView(kFunSettingNomView);
        }
    }

    //按模式显示摇杆方向黑影
    private void setRockerDirectionVisible(String s, int mix) {
        try {
            if (s.equals("ROCKET_L")) {
                if (mix == 0) {
                    leftRockerUp.setVisibility(GONE);
                    leftRockerDown.setVisibility(GONE);
                    leftRockerLeft.setVisibility(GONE);
                    leftRockerRight.setVisibility(GONE);

                }
                if (mix == 1) {
                    leftRockerUp.setVisibility(VISIBLE);
                    leftRockerDown.setVisibility(VISIBLE);
                    leftRockerLeft.setVisibility(VISIBLE);
                    leftRockerRight.setVisibility(VISIBLE);

                }
                if (mix == 2) {
                    leftRockerUp.setVisibility(VISIBLE);
                    leftRockerDown.setVisibility(VISIBLE);
                    leftRockerLeft.setVisibility(GONE);
                    leftRockerRight.setVisibility(GONE);
                }
                if (mix == 3) {
                    leftRockerUp.setVisibility(GONE);
                    leftRockerDown.setVisibility(GONE);
                    leftRockerLeft.setVisibility(VISIBLE);
                    leftRockerRight.setVisibility(VISIBLE);
                }
            }else {
                if (mix == 0) {
                    rightRockerUp.setVisibility(GONE);
                    buttonBView.setVisibility(GONE);
                    rightRockerLeft.setVisibility(GONE);
                    rightRockerRight.setVisibility(GONE);
                }
                if (mix == 1) {
                    rightRockerUp.setVisibility(VISIBLE);
                    buttonBView.setVisibility(VISIBLE);
                    rightRockerLeft.setVisibility(VISIBLE);
                    rightRockerRight.setVisibility(VISIBLE);

                }
                if (mix == 2) {
                    rightRockerUp.setVisibility(VISIBLE);
                    buttonBView.setVisibility(VISIBLE);
                    rightRockerLeft.setVisibility(GONE);
                    rightRockerRight.setVisibility(GONE);
                }
                if (mix == 3) {
                    rightRockerUp.setVisibility(GONE);
                    buttonBView.setVisibility(GONE);
                    rightRockerLeft.setVisibility(VISIBLE);
                    rightRockerRight.setVisibility(VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void layoutLeftRockerDirections(int left, int top) {
        int x = left-40;
        int y = top-40;
        //往左,右，布局
        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > screenWidth) {
            x = x - 100;
        }

        //往上下边布局
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > screenHeight) {
            y = y - 100;
        }

        FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams.leftMargin = x;
        prams.topMargin = y - 100;
        leftRockerUp.setLayoutParams(prams);

        FrameLayout.LayoutParams prams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams1.leftMargin = x;
        prams1.topMargin = y + 100;
        leftRockerDown.setLayoutParams(prams1);

        FrameLayout.LayoutParams prams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams2.leftMargin = x - 100;
        prams2.topMargin = y;
        leftRockerLeft.setLayoutParams(prams2);
        FrameLayout.LayoutParams prams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams3.leftMargin = x + 100;
        prams3.topMargin = y;
        leftRockerRight.setLayoutParams(prams3);

    }
    private void layoutRightRockerDirections(int left, int top) {
        int x = left-40;
        int y = top-40;
        //往左,右，布局
        if (x - 100 < 0) {
            x = 100;
        }
        if (x + 100 > screenWidth) {
            x = x - 100;
        }

        //往上下边布局
        if (y - 100 < 0) {
            y = 100;
        }
        if (y + 100 > screenHeight) {
            y = y - 100;
        }

        FrameLayout.LayoutParams prams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams.leftMargin = x;
        prams.topMargin = y - 100;
        rightRockerUp.setLayoutParams(prams);

        FrameLayout.LayoutParams prams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams1.leftMargin = x;
        prams1.topMargin = y + 100;
        buttonBView.setLayoutParams(prams1);

        FrameLayout.LayoutParams prams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams2.leftMargin = x - 100;
        prams2.topMargin = y;
        rightRockerLeft.setLayoutParams(prams2);
        FrameLayout.LayoutParams prams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prams3.leftMargin = x + 100;
        prams3.topMargin = y;
        rightRockerRight.setLayoutParams(prams3);

    }
    private void removeFromRoot(View child) {
        if (child!=null)
        leftFrame.removeView(child);
    }

    @Override
    public void onMove(View v) {
        this.dirty = true;
        isDragging = false;
        resetKeySelection();
        hideKeyPanel();
        int index = indexOfKeyId(((Integer) v.getTag()).intValue());
        String key = "";
        if (index == -1) {
            // a copied key carries its original id plus 2000
            int copyIndex = indexOfKeyId(((Integer) v.getTag()).intValue() - 2000);
            key = keyNameArray[copyIndex] + "copy";
        } else {
            key = keyNameArray[index];
        }
        LogUtils.log("###keyName###", key + "##" + index);
        createKey(key);
        hasMoved = true;
        moved = true;
    }
    /**
     * Shows the panel only if it is INVISIBLE, not GONE, and the overlay is not visible. The
     * repeat bar follows only when autoRepeat is on.
     */
    private void showKeyPanel() {
        if (relativeLayout.getVisibility() == INVISIBLE) {
            if (overlayLayout.getVisibility() != VISIBLE) {
                relativeLayout.setVisibility(VISIBLE);
                if (autoRepeat) {
                    interceptLinear.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Acts only when the panel is visible; the repeat bar is hidden regardless of autoRepeat.
     */
    private void hideKeyPanel() {
        if (relativeLayout.getVisibility() == VISIBLE) {
            relativeLayout.setVisibility(INVISIBLE);
            interceptLinear.setVisibility(GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putParcelable("instance", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable parcelable = bundle.getParcelable("instance");
            super.onRestoreInstanceState(parcelable);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The same filter goes on the image and on its background, if it has one. A null view is
     * ignored.
     */
    private void applyColorFilter(ImageView imageView, float[] colorArray) {
        if (imageView != null) {
            imageView.setDrawingCacheEnabled(true);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorArray);
            imageView.setColorFilter(colorFilter);
            if (imageView.getBackground() != null)
                imageView.getBackground().setColorFilter(colorFilter);
        }
    }

    @Subscribe
    public void dispatchGattKeyEvent(GattJoystickEvent event) {
        if (!AppConfig.disableInput) {
            try {
                GamepadBean gamepadBean = event.getGamepadBean(); // 手柄输入转发
                if (gamepadBean != null) {
                    BusProvider.post(new RockerEvent(gamepadBean));
                    if (addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(gamepadBean.getKeyCode(), gamepadBean.getAction());
                    }
                    activeTask.dispatch(gamepadBean.getKeyCode(), gamepadBean.getAction());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes combo capture and empties both slots: name views visible, arrow views hidden.
     */
    private void resetKeySelection() {
        addTeamLayout.setVisibility(View.GONE);
        keyOne.setText("");
        keyOne.setVisibility(View.VISIBLE);
        keyOne2.setText("");
        keyOne2.setVisibility(View.GONE);
        keyTwo.setText("");
        keyTwo.setVisibility(View.VISIBLE);
        keyTwo2.setText("");
        keyTwo2.setVisibility(View.GONE);
        addTeamConfirmText.setVisibility(GONE);
        comboHintText.setVisibility(GONE);
        setAutoSyncEnabled(false);
    }

    /**
     * Only the four D-pad codes swap the name view for an arrow; any other code leaves both views
     * unchanged.
     */
    private void showArrow(int keyCode, TextView hideTextView, TextView showTextView) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("◀");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▶");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▼");
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            hideTextView.setVisibility(View.GONE);
            showTextView.setVisibility(View.VISIBLE);
            showTextView.setText("▲");
        }
    }

    /**
     * Fills the two combo slots from key presses and releases. The two checks are separate ifs,
     * not else-if, so each call runs at most one branch only because the action differs.
     */
    private void onKeyInput(int keyCode, int action) {
        if (addTeamLayout.getVisibility() != View.VISIBLE) return;
        // Stick clicks never enter a combo slot.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR) {
            return;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            if (TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                showArrow(keyCode, keyOne, keyOne2);
                // A key code with no entry in keyNames sets null text, which TextView shows as
                // empty, so the slot stays empty and the next press is again treated as the first.
                keyOne.setText(keyNames.get(keyCode));
                firstKeyCode = keyCode;
                addTeamConfirmText.setVisibility(GONE);
                comboHintText.setVisibility(VISIBLE);
            } else if (!TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                // Pressing the first key again does not fill slot two. While both slots are
                // filled, further presses change nothing.
                if (keyCode != firstKeyCode) {
                    showArrow(keyCode, keyTwo, keyTwo2);
                    lastIndex = keyCode;
                    keyTwo.setText(keyNames.get(keyCode));
                    comboHintText.setVisibility(GONE);
                    // A combo is judged 500 ms after the second press. Releasing either key in
                    // that window clears its slot, so the check then finds a slot empty and shows
                    // the confirm text instead of saving.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            comboHintText.setVisibility(GONE);
                            if (!TextUtils.isEmpty(keyOne.getText()) && !TextUtils.isEmpty(keyTwo.getText())) {
                                String key1 = keyOne.getText().toString().trim() + "+" + keyTwo.getText().toString().trim();
                                String key2 = keyTwo.getText().toString().trim() + "+" + keyOne.getText().toString().trim();
                                // Both orders are checked so "A+B" and "B+A" count as the same
                                // combo. LS+RS always passes this test, even when already listed,
                                // and is then refused by the inner check with the second tip.
                                if ((!keyComboList.contains(key1) && !keyComboList.contains(key2)) ||
                                        (key1.equals("LS+RS") && key2.equals("RS+LS"))) {
                                    if (!key1.equals("LS+RS") && !key2.equals("RS+LS")) {
                                        showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_3));
                                        // Stores whichever order comboCodeMap knows; key2 is used
                                        // whenever key1 has no code.
                                        if (comboCodeMap.get(key1) != null) {
                                            keyComboList.add(key1);
                                            addedKeyNames.add(key1);
                                            // A combo that was pending is taken off the pending
                                            // list, its position dropped and its view hidden.
                                            if (pendingKeyNames.contains(key1)) {
                                                pendingKeyNames.remove(key1);
                                                positionMap.remove(comboCodeMap.get(key1));
                                                updateViewVisibility(comboCodeMap.get(key1), false);
                                            }

                                        } else {
                                            keyComboList.add(key2);
                                            addedKeyNames.add(key2);
                                            if (pendingKeyNames.contains(key2)) {
                                                pendingKeyNames.remove(key2);
                                                positionMap.remove(comboCodeMap.get(key2));
                                                updateViewVisibility(comboCodeMap.get(key2), false);
                                            }
                                        }
                                        // Mode 2 combos are saved under the template key with
                                        // "single" appended, so they stay apart from the same
                                        // template in other modes.
                                        if (mode == 2) {
                                            InjectKeyManager.getInstance().saveMappings(addedKeyNames, currentTemplateKey + "single");
                                        } else {
                                            InjectKeyManager.getInstance().saveMappings(addedKeyNames, currentTemplateKey);
                                        }
                                        addTeamLayout.setVisibility(View.GONE);
                                        setAutoSyncEnabled(false);
                                        loadTeamViews();
                                    } else {
                                        showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_2));
                                    }
                                } else {
                                    showTipBottom(ResourceUtils.getString(R.string.team_keys_tip_1));
                                }
                            } else {
                                addTeamConfirmText.setVisibility(VISIBLE);
                            }
                        }
                    }, 500);
                }
            }
        }
        if (action == KeyEvent.ACTION_UP) {
            if (firstKeyCode == keyCode) {
                keyOne.setText("");
                keyOne.setVisibility(View.VISIBLE);
                keyOne2.setText("");
                keyOne2.setVisibility(View.GONE);
            }
            // lastIndex holds the key code of the second slot, not an index.
            if (lastIndex == keyCode) {
                keyTwo.setText("");
                keyTwo.setVisibility(View.VISIBLE);
                keyTwo2.setText("");
                keyTwo2.setVisibility(View.GONE);
            }
            // Both slots empty: back to the initial prompt. Only slot one filled: ask for the
            // second key.
            if (TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                addTeamConfirmText.setVisibility(View.VISIBLE);
                comboHintText.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(keyOne.getText()) && TextUtils.isEmpty(keyTwo.getText())) {
                comboHintText.setVisibility(View.VISIBLE);
                addTeamConfirmText.setVisibility(GONE);
            }
        }
    }

    /**
     * Replaces the shared static listener for every instance.
     */
    public static void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    /**
     * Sets the show-key-button flag on every key template of the current template key, in both the
     * custom and the recommended mappings. Mode 4 uses the virtual maps, mode 2 the single maps,
     * any other mode the default maps.
     */
    private void setState(int isShow) {
        if (this.mode == 4) {
            KeyMappingData data = InjectKeyManager.virtualCustomMappings.get(currentTemplateKey);
            //自定义
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                // Only the custom mappings are written to file. The recommended ones change in
                // memory only.
                InjectKeyManager.virtualCustomMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.virtualCustomMappings, "/virtual_inject_key_custom.txt");
            }
            //推荐
            KeyMappingData data1 = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.virtualRecommendMappings.put(currentTemplateKey, data1);
            }
        } else if (this.mode == 2) {
            KeyMappingData data = InjectKeyManager.singleCustomMappings.get(currentTemplateKey);
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.singleCustomMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.singleCustomMappings, "/single_inject_key_custom.txt");
            }
            KeyMappingData data1 = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.singleRecommendMappings.put(currentTemplateKey, data1);
            }
        } else {
            //自定义
            KeyMappingData data = InjectKeyManager.customMappings.get(currentTemplateKey);
            if (data != null && data.getJoystickTemplateList() != null && data.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.customMappings.put(currentTemplateKey, data);
                injectManager.writeMappingFile(InjectKeyManager.customMappings, InjectKeyManager.CUSTOM_FILE_PATH);
            }
            KeyMappingData data1 = InjectKeyManager.recommendMappings.get(currentTemplateKey);
            if (data1 != null && data1.getJoystickTemplateList() != null && data1.getJoystickTemplateList().size() > 0) {
                for (KeyMappingData.JoystickTemplate joystickTemplate : data1.getJoystickTemplateList()) {
                    if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                        joystickTemplate.getKeyTemplate().setIsShowKeyBtn(isShow);
                    }
                }
                InjectKeyManager.recommendMappings.put(currentTemplateKey, data1);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        BusProvider.post(new RockerEvent(new GamepadBean().action(keyEvent.getAction()).keyCode(keyEvent.getKeyCode())));
        // With the overlay hidden, back steps the web view back or leaves the guide page, then
        // falls through; BACK is in the pass-through list below, so it still reaches default
        // handling unless combo capture is open.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && overlayLayout.getVisibility() != View.VISIBLE && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            backButton.setVisibility(View.GONE);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showGuidePage(false, null);
            }
        }
        // While the input method is active, back is consumed here so the back listener does not
        // fire.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && overlayLayout.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Log.d("KeyAdapterView", "imm.isActive():" + imm.isActive());
            if (imm.isActive()) {
                return true;
            }
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
            return super.dispatchKeyEvent(keyEvent);
        }
        // Combo capture consumes every key that gets this far, including a back press that fell
        // through above.
        if (addTeamLayout.getVisibility() == View.VISIBLE) {
            onKeyInput(keyEvent.getKeyCode(), keyEvent.getAction());
            return true;
        }

        if (!AppConfig.disableInput) {
            try{
                // system keys keep their default handling
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return super.dispatchKeyEvent(keyEvent);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // All other keys are consumed so they never reach default handling.
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (!AppConfig.disableInput) {
            // Exact equality: sources that combine joystick with other flags do not match.
            if (event.getSource() == InputDevice.SOURCE_JOYSTICK) {
                float x = event.getAxisValue(MotionEvent.AXIS_X);
                float y = event.getAxisValue(MotionEvent.AXIS_Y);

                // An axis change first releases the previous direction, then presses the new one,
                // so combo capture sees stick flicks as D-pad up/down pairs. Example: X going -1
                // to 1 sends LEFT up, then RIGHT down. Values other than exactly -1, 0 or 1 send
                // only the release but still update lastX.
                if (lastX != x) {
                    if (lastX != 0 && addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(lastX == -1 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_UP);
                    }
                    if (x == -1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
                        }
                    } else if (x == 1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
                        }
                    }
                    lastX = x;
                }
                if (lastY != y) {
                    if (lastY != 0 && addTeamLayout.getVisibility() == View.VISIBLE) {
                        onKeyInput(lastY == -1 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_UP);
                    }
                    if (y == -1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
                        }
                    } else if (y == 1) {
                        if (addTeamLayout.getVisibility() == View.VISIBLE) {
                            onKeyInput(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
                        }
                    }
                    lastY = y;

                }
            }

            // With input enabled, motion events always continue to the default handling, whether
            // or not they fed combo capture.
            return super.dispatchGenericMotionEvent(event);
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the eight stick direction views. Views from a previous call are detached first, so
     * repeated calls do not stack duplicates in leftFrame.
     */
    private void initDirectionViews() {
        removeFromRoot(rightRockerUp);
        removeFromRoot(rightRockerDown);
        removeFromRoot(rightRockerLeft);
        removeFromRoot(rightRockerRight);
        removeFromRoot(leftRockerUp);
        removeFromRoot(leftRockerDown);
        removeFromRoot(leftRockerLeft);
        removeFromRoot(leftRockerRight);
        rightRockerUp = new DirectionDragView(getContext());
        rightRockerDown = new DirectionDragView(getContext());
        rightRockerLeft = new DirectionDragView(getContext());
        rightRockerRight = new DirectionDragView(getContext());
        // All four right-stick views share tag 1015, and their long-press looks up dragViews under
        // the same id; the two must stay equal. The left stick uses 1009 the same way.
        rightRockerUp.setTag(Integer.valueOf(1015));
        rightRockerDown.setTag(Integer.valueOf(1015));
        rightRockerLeft.setTag(Integer.valueOf(1015));
        rightRockerRight.setTag(Integer.valueOf(1015));
        rightRockerUp.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        rightRockerDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        rightRockerLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        rightRockerRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1015));
                return true;
            }
        });
        rightRockerUp.setOnDirectionListener(this);
        rightRockerDown.setOnDirectionListener(this);
        rightRockerLeft.setOnDirectionListener(this);
        rightRockerRight.setOnDirectionListener(this);
        rightRockerUp.showImage(R.mipmap.r_top, true);
        rightRockerDown.showImage(R.mipmap.r_bottom, true);
        rightRockerLeft.showImage(R.mipmap.r_left, true);
        rightRockerRight.showImage(R.mipmap.r_right, true);
        // Direction views start hidden.
        rightRockerDown.setVisibility(GONE);
        rightRockerUp.setVisibility(GONE);
        rightRockerLeft.setVisibility(GONE);
        rightRockerRight.setVisibility(GONE);

        leftRockerUp = new DirectionDragView(getContext());
        leftRockerDown = new DirectionDragView(getContext());
        leftRockerLeft = new DirectionDragView(getContext());
        leftRockerRight = new DirectionDragView(getContext());

        //左摇杆
        leftRockerUp.setTag(Integer.valueOf(1009));
        leftRockerDown.setTag(Integer.valueOf(1009));
        leftRockerLeft.setTag(Integer.valueOf(1009));
        leftRockerRight.setTag(Integer.valueOf(1009));
        leftRockerUp.setOnDirectionListener(this);
        leftRockerDown.setOnDirectionListener(this);
        leftRockerLeft.setOnDirectionListener(this);
        leftRockerRight.setOnDirectionListener(this);
        leftRockerUp.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        leftRockerDown.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        leftRockerLeft.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        leftRockerRight.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTeamPopupAt(v, dragViews.get(1009));
                return true;
            }
        });
        leftRockerUp.showImage(R.mipmap.l_top, true);
        leftRockerDown.showImage(R.mipmap.l_bottom, true);
        leftRockerLeft.showImage(R.mipmap.l_left, true);
        leftRockerRight.showImage(R.mipmap.l_right, true);
        leftRockerUp.setVisibility(GONE);
        leftRockerDown.setVisibility(GONE);
        leftRockerLeft.setVisibility(GONE);
        leftRockerRight.setVisibility(GONE);

        // In a FrameLayout later children draw on top, so left-stick views overlay right-stick
        // views where they overlap.
        leftFrame.addView(rightRockerUp);
        leftFrame.addView(rightRockerDown);
        leftFrame.addView(rightRockerRight);
        leftFrame.addView(rightRockerLeft);
        leftFrame.addView(leftRockerUp);
        leftFrame.addView(leftRockerDown);
        leftFrame.addView(leftRockerLeft);
        leftFrame.addView(leftRockerRight);
    }

    public void saveTemplate() {
        Log.d("KeyAdapterView", "useKeyTemplate##");
        KeyMappingData.KeyTemplate template = new KeyMappingData.KeyTemplate();
        template.setxScale(xScale);
        template.setyScale(yScale);
        LogUtils.debug("saveKeyDate xScale=",xScale+"");
        LogUtils.debug("saveKeyDate yScale=",yScale+"");
        template.setNormalKeyList(new ArrayList<>());
        template.setVirtualKeyList(new ArrayList<>());
        template.setRockerList(new ArrayList<>());
        // keyArray and keyNameArray are read at the same index, so they must stay the same length
        // and in the same order. Codes without a drag view are skipped.
        for (int index = 0; index < keyArray.length; index++) {
            DragView dragView = dragViews.get(keyArray[index]);
            if (dragView == null) continue;
            if (dragView.getVisibility() == View.VISIBLE) {
                // A key is stored by the center of its view, not its top-left corner. For example,
                // left 100 with width 80 gives x = 140.
                KeyMappingData.Position position = new KeyMappingData.Position(
                        dragView.getLeft() + dragView.getWidth() / 2,
                        dragView.getTop() + dragView.getHeight() / 2
                );
                LogUtils.debug("saveKeyDate1 x=",position.getX()+"");
                LogUtils.debug("saveKeyDate1 y=",position.getY()+"");
                addKeyToTemplate(keyNameArray[index], template, position);
            }
            // Keys 1009 and 1015 holding a rocker in mode 6 are added from their current center
            // even when the view is hidden, so the template keeps that rocker whatever its
            // visibility.
            if (keyArray[index] == 1009 || keyArray[index] == 1015) {
                KeyMappingData.Rocker rocker = (KeyMappingData.Rocker) keyDataMap.get(keyNameArray[index]);
                if (rocker != null && rocker.getRockerMode() == 6) {
                    KeyMappingData.Position position = new KeyMappingData.Position(
                            dragView.getLeft() + dragView.getWidth() / 2,
                            dragView.getTop() + dragView.getHeight() / 2
                    );
                    LogUtils.debug("saveKeyDate2 x=",position.getX()+"");
                    LogUtils.debug("saveKeyDate2 y=",position.getY()+"");
                    addKeyToTemplate(keyNameArray[index], template, position);
                }
            }
        }
        template.setIsShowKeyBtn(showKeyBtn);
        template.setAlph(alpha);
        template.setPackageName(currentTemplateKey);
        KeyMappingData data = null;
        // The same mode value picks both the recommendation source here and the last-template map
        // and file below: 4 for virtual, 2 for single, anything else for the default set. With no
        // recommendation, delayTime keeps whatever value it already had.
        if (mode == 4) {
            if (InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.virtualRecommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        } else if (mode == 2) {
            if (InjectKeyManager.singleRecommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.singleRecommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        } else {
            if (InjectKeyManager.recommendMappings.get(currentTemplateKey) != null) {
                data = InjectKeyManager.recommendMappings.get(currentTemplateKey);
                delayTime = data.getDelayed();
            }
        }
        template.setDelayed(delayTime);
        // The conversion runs before the weapons depot is attached, so the depot is never passed
        // through it.
        if (DeviceUtils.needsTemplateConversion()) {
            template = ResourceUtils.convertTemplate(template);
        }
        // The weapons depot is built only when FPS mode is on, position info exists, the
        // recommendation is marked smart (1) and the device supports smart mode. Otherwise the
        // template carries no depot.
        if (FpsModeManager.getInstance().isEnabled() && positionInfo != null) {
            if (data != null && data.getIsSmart() == 1 && DeviceUtils.supportsSmartMode()) {
                WeaponsDepot weaponsDepot = new WeaponsDepot();
                List<KeyMappingData.PropInfo> weapons = data.getWeapons();
                if (weapons != null) {
                    WeaponsDepot.WeaponInfo[] weaponReqList = new WeaponsDepot.WeaponInfo[weapons.size()];
                    for (int i = 0; i < weapons.size(); i++) {
                        KeyMappingData.PropInfo info = weapons.get(i);
                        WeaponsDepot.WeaponInfo req = new WeaponsDepot.WeaponInfo();
                        req.setId(info.getPropId());
                        req.setName(info.getPropName());
                        // propVal is read by position: 0 is continuous, 1 is default sensitivity,
                        // 2 is sight sensitivity. A shorter list leaves the missing fields unset.
                        List<Integer> propVal = info.getPropVal();
                        if (propVal.size() > 0) {
                            req.setContinuous(propVal.get(0));
                        }
                        if (propVal.size() > 1) {
                            req.setDefaultSens(propVal.get(1));
                        }
                        if (propVal.size() > 2) {
                            req.setSightSens(propVal.get(2));
                        }
                        List<Integer> propArr = info.getPropArr();
                        if (propArr != null) {
                            int[] swLists = new int[propArr.size()];
                            for (int j = 0; j < propArr.size(); j++) {
                                swLists[j] = propArr.get(j);
                            }
                            req.setSightSensList(swLists);
                        }
                        weaponReqList[i] = req;
                    }
                    weaponsDepot.setWeapons(weaponReqList);
                }
                List<KeyMappingData.SightsOrBody> sights = data.getSights();
                if (sights != null) {
                    WeaponsDepot.AccessoryInfo[] sng = new WeaponsDepot.AccessoryInfo[sights.size()];
                    for (int x = 0; x < sights.size(); x++) {
                        KeyMappingData.SightsOrBody bd = sights.get(x);
                        WeaponsDepot.AccessoryInfo info = new WeaponsDepot.AccessoryInfo();
                        info.setId(bd.getPropId());
                        info.setName(bd.getPropName());
                        // Only the first value is used as the factor. An empty list leaves the
                        // factor unset.
                        List<Float> propVal = bd.getPropVal();
                        if (propVal.size() > 0) {
                            info.setFactor(propVal.get(0));
                        }
                        sng[x] = info;
                    }
                    weaponsDepot.setSights(sng);
                }
                List<KeyMappingData.SightsOrBody> b = data.getBody();
                if (b != null) {
                    WeaponsDepot.AccessoryInfo[] bodyNew = new WeaponsDepot.AccessoryInfo[b.size()];
                    for (int m = 0; m < b.size(); m++) {
                        KeyMappingData.SightsOrBody body = b.get(m);
                        WeaponsDepot.AccessoryInfo bi = new WeaponsDepot.AccessoryInfo();
                        bi.setId(body.getPropId());
                        bi.setName(body.getPropName());
                        List<Float> propVal = body.getPropVal();
                        if (propVal.size() > 0) {
                            bi.setFactor(propVal.get(0));
                        }
                        bodyNew[m] = bi;
                    }
                    weaponsDepot.setBody(bodyNew);
                }
                WeaponsDepot.BagInfo bag = new WeaponsDepot.BagInfo();
                if (positionInfo != null) {
                    bag.setFirst(positionInfo.getFirst());
                    bag.setSecond(positionInfo.getSecond());
                    bag.setAmbush(positionInfo.getAmbush());
                    bag.setSquat(positionInfo.getSquat());
                    bag.setSightStatus(positionInfo.getSightStatus());
                    bag.setTimesMirror(positionInfo.getTimesMirror());
                    weaponsDepot.setBags(bag);
                }
                template.setWeaponsDepot(weaponsDepot);
                Log.d("saveKeyDate-log", "saveKeyDate: ." + new Gson().toJson(template));
            }
        }
        // The layout is refreshed before the template is sent. The template is then cached and
        // written to its file, so a failed send can still leave it saved as the last template.
        refreshFirstLayout();
        injectManager.sendKeyTemplate(template);
        if (mode == 4) {
            InjectKeyManager.virtualLastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.virtualLastTemplates, "/virtual_inject_key_last.txt");
        } else if (mode == 2) {
            InjectKeyManager.singleLastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.singleLastTemplates, "/single_inject_key_last.txt");
        } else {
            InjectKeyManager.lastTemplates.put(currentTemplateKey, template);
            injectManager.writeMappingFile(InjectKeyManager.lastTemplates, InjectKeyManager.lastFilePath);
        }
        // In load mode 1 the saved template is applied again at once and the team views, recommend
        // tab and hint are refreshed. This step reads currentJoystickTemplate, which must be set
        // by then.
        if (loadMode == 1) {
            setTemplate(template, true, true, pressedIndex, 0);
            showTipShort(ResourceUtils.getString(R.string.key_use_ok));
            loadTeamViews();
            showRecommendTab();
            templateName = currentJoystickTemplate.getTemplateName();
            PreferenceManager.getInstance().putString("lastTemplate", templateName);
            Log.d("KeyAdapterView-0", "1");
            showHintText();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled before detaching, and the bus registration made in
        // onAttachedToWindow is undone here so each attach/detach pair stays balanced.
        releaseBitmaps();
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    private void releaseBitmaps() {
        Map<Integer, Bitmap> cache = bitmapCache;
        if (cache != null) {
            // Every entry is removed as soon as its bitmap is recycled. This leaves the cache
            // empty and stops a recycled bitmap from being handed out again.
            Iterator<Map.Entry<Integer, Bitmap>> iterator = cache.entrySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().getValue().recycle();
                iterator.remove();
            }
        }
    }

    /**
     * All four container layouts are switched together so that none of them keeps intercepting
     * touches while the others stop.
     */
    private void setInterceptEnabled(boolean intercept) {
        interceptLinear.setIntercept(intercept);
        relativeLayout.setIntercept(intercept);
        leftFrame.setIntercept(intercept);
        rightFrame.setIntercept(intercept);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is always replaced with the full screen size from AppConfig, whatever
        // the parent asks for. If AppConfig is still 0, the view measures 0x0.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(AppConfig.screenLongSide, AppConfig.screenShortSide);
    }

    /**
     * Resolves the landscape screen size and its scale against a 1920x1080 reference.
     */
    private void initScreenSize() {
        if (AppConfig.screenLongSide != 0 && AppConfig.screenShortSide != 0) {
            screenWidth = AppConfig.screenLongSide;
            screenHeight = AppConfig.screenShortSide;
        } else {
            WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
            if (windowManager != null) {
                Display defaultDisplay = windowManager.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                // On API 17 and above, real metrics include the system bars, so the size is the
                // whole panel rather than just the app area.
                if (Build.VERSION.SDK_INT >= 17) {
                    defaultDisplay.getRealMetrics(metrics);
                } else {
                    defaultDisplay.getMetrics(metrics);
                }
                // the longer side is always taken as the width
                if (metrics.heightPixels > metrics.widthPixels) {
                    screenWidth = metrics.heightPixels;
                    screenHeight = metrics.widthPixels;
                } else {
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                }
            }
        }
        // The scale is taken against 1920x1080. For example, 2340x1080 gives xScale 1.21875 and
        // yScale 1.0.
        xScale = screenWidth / 1920.0F;
        yScale = screenHeight / 1080.0F;
        // A width of 0 means no size could be resolved, so both scales fall back to 1 rather than
        // collapsing every position to 0.
        if (xScale == 0.0F) {
            yScale = 1.0F;
            xScale = 1.0F;
        }
    }

    /**
     * 初始化键图
     */

    private void initKeyMaps() {
        // keyNames is static and shared by all instances. Calling put again with the same code
        // replaces the name instead of adding a duplicate.
        keyNames.put(96, "A");
        keyNames.put(97, "B");
        keyNames.put(99, "X");
        keyNames.put(100, "Y");
        keyNames.put(21, "LEFT");
        keyNames.put(22, "RIGHT");
        keyNames.put(19, "UP");
        keyNames.put(20, "DOWN");
        keyNames.put(102, "LB");
        keyNames.put(104, "LT");
        keyNames.put(103, "RB");
        keyNames.put(105, "RT");
        keyNames.put(-10002, "RS");
        keyNames.put(-10001, "LS");
        // The 17 built-in combos come first, so their indexes stay fixed at 0 to 16 whatever
        // custom combos follow.
        keyComboList.add("RB+A");
        keyComboList.add("RB+B");
        keyComboList.add("RB+X");
        keyComboList.add("RB+Y");
        keyComboList.add("RT+A");
        keyComboList.add("RT+B");
        keyComboList.add("RT+X");
        keyComboList.add("RT+Y");
        keyComboList.add("LB+A");
        keyComboList.add("LB+B");
        keyComboList.add("LB+X");
        keyComboList.add("LB+Y");
        keyComboList.add("LT+A");
        keyComboList.add("LT+B");
        keyComboList.add("LT+X");
        keyComboList.add("LT+Y");
        keyComboList.add("LS+RS");
        // Custom combos are read for currentTemplateKey, which must be set before this runs. A
        // null result counts as no custom combos.
        addedKeyNames = InjectKeyManager.getInstance().getCustomCombos(currentTemplateKey);
        if (addedKeyNames == null) {
            addedKeyNames = new ArrayList<>();
        }
        keyComboList.addAll(addedKeyNames);
        // Combo names must match exactly, in this button order. For example "A+B" maps to 1080,
        // but "B+A" finds nothing.
        comboCodeMap.put("A+B", 1080);
        comboCodeMap.put("A+X", 1081);
        comboCodeMap.put("A+Y", 1082);
        comboCodeMap.put("A+LEFT", 1085);
        comboCodeMap.put("A+RIGHT", 1086);
        comboCodeMap.put("A+UP", 1087);
        comboCodeMap.put("A+DOWN", 1088);
        comboCodeMap.put("A+LS", 1083);
        comboCodeMap.put("A+RS", 1084);
        comboCodeMap.put("B+X", 1090);
        comboCodeMap.put("B+Y", 1091);
        comboCodeMap.put("B+LEFT", 1094);
        comboCodeMap.put("B+RIGHT", 1095);
        comboCodeMap.put("B+UP", 1096);
        comboCodeMap.put("B+DOWN", 1097);
        comboCodeMap.put("B+LS", 1092);
        comboCodeMap.put("B+RS", 1093);
        comboCodeMap.put("X+Y", 1104);
        comboCodeMap.put("X+LEFT", 1100);
        comboCodeMap.put("X+RIGHT", 1101);
        comboCodeMap.put("X+UP", 1102);
        comboCodeMap.put("X+DOWN", 1103);
        comboCodeMap.put("X+LS", 1098);
        comboCodeMap.put("X+RS", 1099);
        comboCodeMap.put("Y+LEFT", 1107);
        comboCodeMap.put("Y+RIGHT", 1108);
        comboCodeMap.put("Y+UP", 1109);
        comboCodeMap.put("Y+DOWN", 1110);
        comboCodeMap.put("Y+LS", 1105);
        comboCodeMap.put("Y+RS", 1106);
        comboCodeMap.put("LB+LT", 1111);
        comboCodeMap.put("LB+LS", 1112);
        comboCodeMap.put("LB+RB", 1113);
        comboCodeMap.put("LB+RT", 1114);
        comboCodeMap.put("LB+RS", 1115);
        comboCodeMap.put("LB+LEFT", 1116);
        comboCodeMap.put("LB+RIGHT", 1117);
        comboCodeMap.put("LB+UP", 1118);
        comboCodeMap.put("LB+DOWN", 1119);
        comboCodeMap.put("LT+LS", 1120);
        comboCodeMap.put("LT+RB", 1121);
        comboCodeMap.put("LT+RT", 1122);
        comboCodeMap.put("LT+RS", 1123);
        comboCodeMap.put("LT+LEFT", 1124);
        comboCodeMap.put("LT+RIGHT", 1125);
        comboCodeMap.put("LT+UP", 1126);
        comboCodeMap.put("LT+DOWN", 1127);
        comboCodeMap.put("RB+LS", 1130);
        comboCodeMap.put("RB+RT", 1128);
        comboCodeMap.put("RB+RS", 1129);
        comboCodeMap.put("RB+LEFT", 1131);
        comboCodeMap.put("RB+RIGHT", 1132);
        comboCodeMap.put("RB+UP", 1133);
        comboCodeMap.put("RB+DOWN", 1134);
        comboCodeMap.put("RT+LS", 1136);
        comboCodeMap.put("RT+RS", 1135);
        comboCodeMap.put("RT+LEFT", 1137);
        comboCodeMap.put("RT+RIGHT", 1138);
        comboCodeMap.put("RT+UP", 1139);
        comboCodeMap.put("RT+DOWN", 1140);
        comboCodeMap.put("RS+LEFT", 1145);
        comboCodeMap.put("RS+RIGHT", 1146);
        comboCodeMap.put("RS+UP", 1147);
        comboCodeMap.put("RS+DOWN", 1148);
        comboCodeMap.put("LS+LEFT", 1141);
        comboCodeMap.put("LS+RIGHT", 1142);
        comboCodeMap.put("LS+UP", 1143);
        comboCodeMap.put("LS+DOWN", 1144);
        comboCodeMap.put("LEFT+RIGHT", 1149);
        comboCodeMap.put("LEFT+UP", 1150);
        comboCodeMap.put("LEFT+DOWN", 1151);
        comboCodeMap.put("RIGHT+UP", 1152);
        comboCodeMap.put("RIGHT+DOWN", 1153);
        comboCodeMap.put("UP+DOWN", 1154);
        // These sixteen codes are kept in the order given. Code that reads comboKeys by index
        // depends on that order.
        comboKeys.add(2135);
        comboKeys.add(2132);
        comboKeys.add(2133);
        comboKeys.add(2130);
        comboKeys.add(3150);
        comboKeys.add(3149);
        comboKeys.add(3148);
        comboKeys.add(3147);
        comboKeys.add(4211);
        comboKeys.add(4208);
        comboKeys.add(4209);
        comboKeys.add(4214);
        comboKeys.add(5264);
        comboKeys.add(5267);
        comboKeys.add(5266);
        comboKeys.add(5269);
    }

    private void updateButtonBackgrounds() {
        // The sixteen team images get their LB, LT, RB and RT backgrounds only when the app name
        // is not null and does not contain "AX1". Otherwise the existing backgrounds are left
        // unchanged.
        if (currentAppName != null && !currentAppName.contains("AX1")) {
            centerImage.setBackgroundResource(R.mipmap.team_lb_a);
            lbBImage.setBackgroundResource(R.mipmap.team_lb_b);
            keyImage.setBackgroundResource(R.mipmap.team_lb_x);
            lbYImage.setBackgroundResource(R.mipmap.team_lb_y);
            ltAImage.setBackgroundResource(R.mipmap.team_lt_a);
            ltBImage.setBackgroundResource(R.mipmap.team_lt_b);
            ltXImage.setBackgroundResource(R.mipmap.team_lt_x);
            ltYImage.setBackgroundResource(R.mipmap.team_lt_y);
            rbAImage.setBackgroundResource(R.mipmap.team_rb_a);
            rbBImage.setBackgroundResource(R.mipmap.team_rb_b);
            rbXImage.setBackgroundResource(R.mipmap.team_rb_x);
            rbYImage.setBackgroundResource(R.mipmap.team_rb_y);
            rtAImage.setBackgroundResource(R.mipmap.team_rt_a);
            rtBImage.setBackgroundResource(R.mipmap.team_rt_b);
            rtXImage.setBackgroundResource(R.mipmap.team_rt_x);
            rtYImage.setBackgroundResource(R.mipmap.team_rt_y);
        }
    }

    /**
     * The same key codes get controller-specific images: the AX1 set when the app name contains
     * "AX1", the LB/LT/RB/RT set otherwise. In that other set, team icons are left out only when
     * mode is 2 and the device lacks team mode.
     */
    private void addButtonImages() {/*分别填充各个位置的按键*/
        addKeyIcon(R.mipmap.key_a_big, 1001);
        addKeyIcon(R.mipmap.key_b_big, 1002);
        addKeyIcon(R.mipmap.key_x_big, 1003);
        addKeyIcon(R.mipmap.key_y_big, 1004);
        addKeyIcon(R.mipmap.key_c_big, 1020);
        addKeyIcon(R.mipmap.key_d_big, 1021);
        addKeyIcon(R.mipmap.key_z_big, 1022);
        addKeyIcon(R.mipmap.key_attack_big, 1023);
        addKeyIcon(R.mipmap.key_rocker_l_big, 1009);
        addKeyIcon(R.mipmap.key_drap_up_big, 1005);
        addKeyIcon(R.mipmap.key_drap_down_big, 1007);
        addKeyIcon(R.mipmap.key_drap_left_big, 1026);
        addKeyIcon(R.mipmap.key_drap_right_big, 1008);
        if (currentAppName != null && currentAppName.contains("AX1")) {
            addKeyIcon(R.mipmap.key_r1_big, 5018);
            addKeyIcon(R.mipmap.key_r2_big, 6009);
            addKeyIcon(R.mipmap.key_r3_big, 1013);
            addKeyIcon(R.mipmap.key_l1_big, 3006);
            addKeyIcon(R.mipmap.key_l2_big, 4007);
            addKeyIcon(R.mipmap.key_l3_big, 1012);
            addKeyIcon(R.mipmap.key_select_big, 1014);
            addKeyIcon(R.mipmap.key_rocker_r_big, 1015);
            addKeyIcon(R.mipmap.team_l1_a_big, 2135);
            addKeyIcon(R.mipmap.team_l1_b_big, 2132);
            addKeyIcon(R.mipmap.team_l1_x_big, 2133);
            addKeyIcon(R.mipmap.team_l1_y_big, 2130);
            addKeyIcon(R.mipmap.team_l2_a_big, 3150);
            addKeyIcon(R.mipmap.team_l2_b_big, 3149);
            addKeyIcon(R.mipmap.team_l2_x_big, 3148);
            addKeyIcon(R.mipmap.team_l2_y_big, 3147);
            addKeyIcon(R.mipmap.team_r1_a_big, 4211);
            addKeyIcon(R.mipmap.team_r1_b_big, 4208);
            addKeyIcon(R.mipmap.team_r1_x_big, 4209);
            addKeyIcon(R.mipmap.team_r1_y_big, 4214);
            addKeyIcon(R.mipmap.team_r2_a_big, 5264);
            addKeyIcon(R.mipmap.team_r2_b_big, 5267);
            addKeyIcon(R.mipmap.team_r2_x_big, 5266);
            addKeyIcon(R.mipmap.team_r2_y_big, 5269);
        } else {
            if (mode != 2 || DeviceUtils.isTeamModeSupported()) {
                addKeyIcon(R.mipmap.team_lb_a_big, 2135);
                addKeyIcon(R.mipmap.team_lb_b_big, 2132);
                addKeyIcon(R.mipmap.team_lb_x_big, 2133);
                addKeyIcon(R.mipmap.team_lb_y_big, 2130);
                addKeyIcon(R.mipmap.team_lt_a_big, 3150);
                addKeyIcon(R.mipmap.team_lt_b_big, 3149);
                addKeyIcon(R.mipmap.team_lt_x_big, 3148);
                addKeyIcon(R.mipmap.team_lt_y_big, 3147);
                addKeyIcon(R.mipmap.team_rb_a_big, 4211);
                addKeyIcon(R.mipmap.team_rb_b_big, 4208);
                addKeyIcon(R.mipmap.team_rb_x_big, 4209);
                addKeyIcon(R.mipmap.team_rb_y_big, 4214);
                addKeyIcon(R.mipmap.team_rt_a_big, 5264);
                addKeyIcon(R.mipmap.team_rt_b_big, 5267);
                addKeyIcon(R.mipmap.team_rt_x_big, 5266);
                addKeyIcon(R.mipmap.team_rt_y_big, 5269);
            }
            addKeyIcon(R.mipmap.key_rb_big, 5018);
            addKeyIcon(R.mipmap.key_rt_big, 6009);
            addKeyIcon(R.mipmap.key_rs_big, 1013);
            addKeyIcon(R.mipmap.key_lb_big, 3006);
            addKeyIcon(R.mipmap.key_lt_big, 4007);
            addKeyIcon(R.mipmap.key_ls_big, 1012);
            addKeyIcon(R.mipmap.key_back_big, 1014);
            addKeyIcon(R.mipmap.key_rocker_r_big, 1015);
        }
        addKeyIcon(R.mipmap.big_v1, 1155);
        addKeyIcon(R.mipmap.big_v2, 1156);
        addKeyIcon(R.mipmap.big_v3, 1157);
        addKeyIcon(R.mipmap.big_v4, 1158);
        addKeyIcon(R.mipmap.big_v5, 1159);
        addKeyIcon(R.mipmap.big_v6, 1160);
        addKeyIcon(R.mipmap.big_v7, 1161);
        addKeyIcon(R.mipmap.big_v8, 1162);
        addKeyIcon(R.mipmap.big_v9, 1163);
        addKeyIcon(R.mipmap.big_v10, 1164);
        // Runs last, so the size measured from r_top is set after every icon has been added.
        loadButtonSize();
    }

    private void loadButtonSize() {
        // Decoded only to read its size. It is recycled right away, so nothing but buttonWidth and
        // buttonHeight outlives this call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.r_top);
        buttonWidth = bitmap.getWidth();
        buttonHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 根据资源生成Drawable对象
     */
    private Drawable loadDrawable(@DrawableRes int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    private boolean hasAccount() {
        // An account exists only if the stored name decodes to a non-empty string.
        return !TextUtils.isEmpty(StringUtils.decode(PrefsManager.getInstance().getString("key_account_name", "")));
    }

    // Lays the virtual keys out in a grid of five columns
    private void layoutVirtualKeys() {
        RelativeLayout vkeys =
                (RelativeLayout) contentView.findViewById(R.id.key_virtual_library);
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.px94);
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.px93);
        int verInterval = getContext().getResources().getDimensionPixelSize(R.dimen.px133);
        int horInterval = getContext().getResources().getDimensionPixelSize(R.dimen.px124);

        for (int i = 0; i < keyEntries.size(); i++) {
            KeyInfo entry = keyEntries.get(i);

            int row = i % 5;
            int line = i / 5;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = verInterval * line;
            params.leftMargin = horInterval * row;

            VirtualImageView keyImage = new VirtualImageView(getContext());
            // count holds the image resource, and index is both the view tag and the key into
            // virtualImageViews. A duplicate index still adds a view, but the map keeps only the
            // later one.
            keyImage.setImageResource(entry.count);
            keyImage.setOnTouchListener(this);
            keyImage.setTag(entry.index);
            vkeys.addView(keyImage, params);
            virtualImageViews.put(entry.index, keyImage);
        }
    }

    @Override
    public void onOneClick(View v) {

    }

    @Override
    public void onDrop(View v) {

    }

    private boolean isNullView(View view) {
        return view == null;
    }
}
