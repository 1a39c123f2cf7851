/*
 * Holds one game's key-mapping setup as a graph of Serializable beans, rooted at KeyMappingData.
 * The root carries game identity strings, tuning numbers, a String-keyed map of GameHelper
 * entries, weapon and attachment parameter lists, and a list of JoystickTemplate entries. Each
 * JoystickTemplate wraps one KeyTemplate holding lists of NormalKey and Rocker plus single Mouse,
 * MouseRocker and OrientationKey members. A NormalKey can carry MultiFunctionKey entries, which
 * nest per-behaviour property objects and a CopyNormalKey that repeats many of their own fields.
 * The only logic is a lower clamp on virtualSize, ordering of NormalKey by order, the Position
 * constructors, and alias accessor pairs that read and write one shared field.
 */
package com.dortabex.center.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * There is no constructor, so a new instance has every int at 0, the float at 0.0f and every
 * reference at null, except isSmart, which starts at 2. Every nested class declared here also
 * implements Serializable, so the whole graph can be written with Java serialization as long as
 * each value held at runtime is serializable too.
 */
public class KeyMappingData implements Serializable{

	private String gameType;
	private String type;

	/**
	 * Kept as a String rather than a number or boolean, so checks against it must compare text.
	 * Nothing here ever assigns it, so it stays null until setIsDefaultSize runs.
	 */
	private String isDefaultSize;

	public String getIsDefaultSize() {
		return isDefaultSize;
	}

	public void setIsDefaultSize(String isDefaultSize) {
		this.isDefaultSize = isDefaultSize;
	}
	/**
	 * The fields from keymapType through safeDistance are stored exactly as given, with no range
	 * or null checks. For example, setScale(-1f) keeps -1.0f and setSafeDistance(0) keeps 0.
	 */
	private String keymapType;
	private int id;
	private String templateName;
	private int delayed;
	private int isOpeanSmall;
	private int combo;
	private float scale;
	private int safeDistance;
	/**
	 * This one field backs two accessor pairs, getMouseOpenBean/setMouseOpenBean and
	 * getMouseOpeanBean/setMouseOpeanBean. A value set through either spelling is returned by
	 * both, and bean-property tools see two property names over the same reference.
	 */
	private MouseOpenBean mouseOpenBean;
	public MouseOpenBean getMouseOpenBean() {
		return mouseOpenBean;
	}
	public void setMouseOpenBean(MouseOpenBean mouseOpenBean) {
		this.mouseOpenBean = mouseOpenBean;
	}
	/**
	 * Returns the same field as getMouseOpenBean. Removing or renaming either spelling changes the
	 * property names this class exposes.
	 */
	public MouseOpenBean getMouseOpeanBean() {
		return mouseOpenBean;
	}

	public void setMouseOpeanBean(MouseOpenBean mouseOpeanBean) {
		this.mouseOpenBean = mouseOpeanBean;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeymapType() {
		return keymapType;
	}

	public void setKeymapType(String keymapType) {
		this.keymapType = keymapType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public int getDelayed() {
		return delayed;
	}

	public void setDelayed(int delayed) {
		this.delayed = delayed;
	}

	public int getIsOpeanSmall() {
		return isOpeanSmall;
	}

	public void setIsOpeanSmall(int isOpeanSmall) {
		this.isOpeanSmall = isOpeanSmall;
	}

	public int getCombo() {
		return combo;
	}

	public void setCombo(int combo) {
		this.combo = combo;
	}

	public float getScale() {
		return scale;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public int getSafeDistance() {
		return safeDistance;
	}
	public void setSafeDistance(int safeDistance) {
		this.safeDistance = safeDistance;
	}

	/**
	 * Returns the stored map itself, not a copy, so a caller that puts or removes entries changes
	 * this object. The result is null until setGameHelpers has run.
	 */
	public Map<String, GameHelper> getGameHelpers() {
		return gameHelpers;
	}

	/**
	 * Stores the caller's map reference as is, so later edits the caller makes to that map show
	 * through getGameHelpers.
	 */
	public void setGameHelpers(Map<String, GameHelper> gameHelpers) {
		this.gameHelpers = gameHelpers;
	}

	/**
	 * Keys are whatever strings the filler chooses. This class never looks anything up by key, and
	 * a duplicate put simply replaces the earlier GameHelper under that key.
	 */
	private Map<String, GameHelper> gameHelpers;

	/**
	 * Plain int with default 0. No value is checked or interpreted here.
	 */
	private int syncTemplateStatus;

	public int getSyncTemplateStatus() {
		return syncTemplateStatus;
	}

	public void setSyncTemplateStatus(int syncTemplateStatus) {
		this.syncTemplateStatus = syncTemplateStatus;
	}

	/**
	 * weapons uses PropInfo, whose propVal is a List<Integer>, while sights and body use
	 * SightsOrBody, whose propVal is a List<Float>. Code that moves values between the two must
	 * convert element types.
	 */
	private List<PropInfo> weapons;// 枪械参数
	private List<SightsOrBody> sights;// 配件
	private List<SightsOrBody> body;// 配件


	/**
	 * Like the other list getters, this hands out the stored list itself, so changes made by the
	 * caller change this bean.
	 */
	public List<PropInfo> getWeapons() {
		return weapons;
	}

	public void setWeapons(List<PropInfo> weapons) {
		this.weapons = weapons;
	}

	public List<SightsOrBody> getSights() {
		return sights;
	}

	public void setSights(List<SightsOrBody> sights) {
		this.sights = sights;
	}

	public List<SightsOrBody> getBody() {
		return body;
	}

	public void setBody(List<SightsOrBody> body) {
		this.body = body;
	}

	/**
	 * The initializer runs for each object created with new, so an instance never passed to
	 * setIsSmart reports 2 rather than 0. Java deserialization restores the stored value instead
	 * of running this initializer.
	 */
	private int isSmart = 2; // 是否智能  2 : 是  1：否


	public int getIsSmart() {
		return isSmart;
	}


	public void setIsSmart(int isSmart) {
		this.isSmart = isSmart;
	}


	/**
	 * A single PropInfoEntity, kept apart from the weapons, sights and body lists. Its own combo
	 * map is a different field from this class's int combo.
	 */
	private PropInfoEntity propInfo;
	public PropInfoEntity getPropInfo() {
		return propInfo;
	}

	public void setPropInfo(PropInfoEntity propInfo) {
		this.propInfo = propInfo;
	}

	/**
	 * The four identity strings are stored exactly as given, with no checks. For example, packName
	 * and childPackName can both be null or equal.
	 */
	private String gameId;
	private String gameName;
	private String packName;
	private String childPackName;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getChildPackName() {
		return childPackName;
	}

	public void setChildPackName(String childPackName) {
		this.childPackName = childPackName;
	}

	/**
	 * An int at this level and in KeyTemplate. Rocker, MultiFunctionKey, CopyNormalKey, Mouse,
	 * MouseRocker and OrientationKey declare a boolean with the same name, exposed through
	 * isShowKeyBtn()/setShowKeyBtn. Carrying the value between levels needs an explicit
	 * conversion.
	 */
	private int isShowKeyBtn;

	public int getIsShowKeyBtn() {
		return isShowKeyBtn;
	}
	public void setIsShowKeyBtn(int isShowKeyBtn) {
		this.isShowKeyBtn = isShowKeyBtn;
	}

	/**
	 * The list keeps the order it was given. JoystickTemplate has a sort field, but nothing here
	 * orders the list by it.
	 */
	private List<JoystickTemplate> joystickTemplateList;

	public List<JoystickTemplate> getJoystickTemplateList() {
		return joystickTemplateList;
	}

	public void setJoystickTemplateList(List<JoystickTemplate> joystickTemplateList) {
		this.joystickTemplateList = joystickTemplateList;
	}

	/**
	 * Typed Object, so any value fits and callers must cast when reading it. Writing this bean
	 * with Java serialization throws NotSerializableException if the runtime value stored here is
	 * not Serializable.
	 */
	private Object template;

	public Object getTemplate() {
		return template;
	}

	public void setTemplate(Object template) {
		this.template = template;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The setter keeps the caller's array reference without copying it, so changes the caller
	 * later makes to array elements appear through getCollimator.
	 */
	private String[] collimator;

	public String[] getCollimator() {
		return collimator;
	}

	public void setCollimator(String[] collimator) {
		this.collimator = collimator;
	}

	/**
	 * One saved template entry: identifying and descriptive strings, a sort number and one
	 * KeyTemplate. modifyTime is a long while createTime is a String, so the two times cannot be
	 * compared without first parsing createTime.
	 */
	public static class JoystickTemplate implements Serializable {

		private long modifyTime;
		private String templateId;
		private String description;
		private KeyTemplate keyTemplate;
		private String templateName;
		/**
		 * Stored as given. Nothing in this class computes it or checks it against keyTemplate, so
		 * the two can disagree if only one is updated.
		 */
		private String templateMd5;
		private String modelName;
		private String handleName;
		/**
		 * Plain int with default 0. It is only stored and returned here; no comparator in this
		 * class uses it.
		 */
		private int sort;
		private String handlesign;
		private String phoneModel;

		/**
		 * Null until setKeyphoto runs; the getter returns the stored map itself.
		 */
		private Map<String, String> keyphoto; // 虚拟角色头像url/ 游戏图标等

		private String createTime;

		public String getTemplateId() {
			return templateId;
		}

		public void setTemplateId(String templateId) {
			this.templateId = templateId;
		}

		public Map<String, String> getKeyphoto() {
			return keyphoto;
		}

		public void setKeyphoto(Map<String, String> keyphoto) {
			this.keyphoto = keyphoto;
		}

		public String getHandlesign() {
			return handlesign;
		}

		public void setHandlesign(String handlesign) {
			this.handlesign = handlesign;
		}


		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public KeyTemplate getKeyTemplate() {
			return keyTemplate;
		}

		public void setKeyTemplate(KeyTemplate keyTemplate) {
			this.keyTemplate = keyTemplate;
		}

		public String getTemplateName() {
			return templateName;
		}

		public void setTemplateName(String templateName) {
			this.templateName = templateName;
		}

		public long getModifyTime() {
			return modifyTime;
		}

		public void setModifyTime(long modifyTime) {
			this.modifyTime = modifyTime;
		}

		public String getTemplateMd5() {
			return templateMd5;
		}

		public void setTemplateMd5(String templateMd5) {
			this.templateMd5 = templateMd5;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getHandleName() {
			return handleName;
		}

		public void setHandleName(String handleName) {
			this.handleName = handleName;
		}

		public int getSort() {
			return sort;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getPhoneModel() {
			return phoneModel;
		}

		public void setPhoneModel(String phoneModel) {
			this.phoneModel = phoneModel;
		}
	}

	/**
	 * The layout a template carries: normalKeyList and virtualKeyList share the NormalKey element
	 * type, rockerList holds Rocker entries, and Mouse, MouseOpenBean, MouseRocker, OrientationKey
	 * and WeaponsDepot are single members. Every member starts null or zero.
	 */
	public static class KeyTemplate implements Serializable{

		private int alph;

		private int delayed;

		private int isShowKeyBtn;

		private String packageName;

		/**
		 * Both key lists hold NormalKey, so the same comparator and accessors work on either.
		 * Which list an entry belongs to is recorded only by where it is stored.
		 */
		private List<NormalKey> normalKeyList;

		private List<Rocker> rockerList;

		private List<NormalKey> virtualKeyList;

		/**
		 * A boxed Boolean, unlike the other flags, so it is null until set. Unboxing getEmpty()
		 * into a boolean on a template where it was never set throws NullPointerException.
		 */
		private Boolean isEmpty;

		/**
		 * Primitive boolean defaulting to false. Its accessors are
		 * isRecommendTemplate()/setRecommendTemplate, so the bean property name is
		 * recommendTemplate.
		 */
		private boolean isRecommendTemplate;

		private Mouse mouse;

		private MouseOpenBean mouseOpenBean;

		private MouseRocker mouseRocker;

		private OrientationKey orientationKey;

		private WeaponsDepot weaponsDepot;

		/**
		 * Both default to 0.0f. Their accessors are getxScale/setxScale and getyScale/setyScale,
		 * with a lowercase letter after get and set, and that spelling sets the bean property
		 * names.
		 */
		private float xScale;
		private float yScale;

		public float getxScale() {
			return xScale;
		}

		public void setxScale(float xScale) {
			this.xScale = xScale;
		}

		public float getyScale() {
			return yScale;
		}

		public void setyScale(float yScale) {
			this.yScale = yScale;
		}

		public MouseRocker getMouseRocker() {
			return mouseRocker;
		}

		public void setMouseRocker(MouseRocker mouseRocker) {
			this.mouseRocker = mouseRocker;
		}

		public MouseOpenBean getMouseOpenBean() {
			return mouseOpenBean;
		}

		public void setMouseOpenBean(MouseOpenBean mouseOpenBean) {
			this.mouseOpenBean = mouseOpenBean;
		}

		public Mouse getMouse() {
			return mouse;
		}

		public void setMouse(Mouse mouse) {
			this.mouse = mouse;
		}

		public OrientationKey getOrientationKey() {
			return orientationKey;
		}

		public void setOrientationKey(OrientationKey orientationKey) {
			this.orientationKey = orientationKey;
		}

		public int getAlph() {
			return alph;
		}

		public void setAlph(int alph) {
			this.alph = alph;
		}

		public int getDelayed() {
			return delayed;
		}

		public void setDelayed(int delayed) {
			this.delayed = delayed;
		}

		public int getIsShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setIsShowKeyBtn(int isShowKeyBtn) {
			this.isShowKeyBtn = isShowKeyBtn;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public List<NormalKey> getNormalKeyList() {
			return normalKeyList;
		}

		public void setNormalKeyList(List<NormalKey> normalKeyList) {
			this.normalKeyList = normalKeyList;
		}

		public List<Rocker> getRockerList() {
			return rockerList;
		}

		public void setRockerList(List<Rocker> rockerList) {
			this.rockerList = rockerList;
		}

		public List<NormalKey> getVirtualKeyList() {
			return virtualKeyList;
		}

		public void setVirtualKeyList(List<NormalKey> virtualKeyList) {
			this.virtualKeyList = virtualKeyList;
		}

		public Boolean getEmpty() {
			return isEmpty;
		}

		public void setEmpty(Boolean empty) {
			isEmpty = empty;
		}

		public boolean isRecommendTemplate() {
			return isRecommendTemplate;
		}

		public void setRecommendTemplate(boolean recommendTemplate) {
			isRecommendTemplate = recommendTemplate;
		}

		public WeaponsDepot getWeaponsDepot() {
			return weaponsDepot;
		}

		public void setWeaponsDepot(WeaponsDepot weaponsDepot) {
			this.weaponsDepot = weaponsDepot;
		}
	}


	/**
	 * Settings for one on-screen stick. Besides its private fields, it exposes rockerType as a
	 * public field and nests a RockerSeparationDirection with four Positions.
	 */
	public static class Rocker implements Serializable {

		private Position position;

		private int resilience;

		private int sensitivity;

		private int rockerSize;

		private int orientation;

		private int rockerMode;

		/**
		 * Public and also exposed through getRockerType/setRockerType. A direct write and a setter
		 * call have the same effect.
		 */
		public String rockerType;

		private int screenRange;

		private int time;

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		private int composite;    //是否开启复合模式

		private String switchKey;   //复合模式的按键名

		/**
		 * secondSens and secondTime are plain ints next to sensitivity and time, defaulting to 0.
		 * Nothing here derives one from the other.
		 */
		private int secondSens;

		private int secondTime;

		public int getSecondTime() {
			return secondTime;
		}

		public void setSecondTime(int secondTime) {
			this.secondTime = secondTime;
		}

		public int getSecondSens() {
			return secondSens;
		}

		public void setSecondSens(int secondSens) {
			this.secondSens = secondSens;
		}

		public String getSwitchKey() {
			return switchKey;
		}

		public void setSwitchKey(String switchKey) {
			this.switchKey = switchKey;
		}

		public int getComposite() {
			return composite;
		}

		public void setComposite(int composite) {
			this.composite = composite;
		}

		private boolean isShowKeyBtn;

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		private int borderRelease; //边框释放

		public int getBorderRelease() {
			return borderRelease;
		}

		public void setBorderRelease(int borderRelease) {
			this.borderRelease = borderRelease;
		}

		/**
		 * Null until set; when present it carries its own Position per side plus a direction int.
		 */
		private RockerSeparationDirection rockerSeparationDirection;	//虚拟摇杆分离四方向

		public RockerSeparationDirection getRockerSeparationDirection() {
			return rockerSeparationDirection;
		}
		
		public void setRockerSeparationDirection(RockerSeparationDirection rockerSeparationDirection) {
			this.rockerSeparationDirection = rockerSeparationDirection;
		}

		public int getScreenRange() {
			return screenRange;
		}

		public void setScreenRange(int screenRange) {
			this.screenRange = screenRange;
		}

		public String getRockerType() {
			return rockerType;
		}

		public void setRockerType(String rockerType) {
			this.rockerType = rockerType;
		}

		public int getRockerMode() {
			return rockerMode;
		}

		/**
		 * The parameter is named rockerModel, but it writes the rockerMode field that
		 * getRockerMode returns.
		 */
		public void setRockerMode(int rockerModel) {
			this.rockerMode = rockerModel;
		}

		public int getOrientation() {
			return orientation;
		}

		public void setOrientation(int orientation) {
			this.orientation = orientation;
		}

		public int getRockerSize() {
			return rockerSize;
		}

		public void setRockerSize(int rockerSize) {
			this.rockerSize = rockerSize;
		}

		public int getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(int sensitivity) {
			this.sensitivity = sensitivity;
		}

		public int getResilience() {
			return resilience;
		}

		public void setResilience(int resilience) {
			this.resilience = resilience;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

	}

	/**
	 * Stored values for a key tied to a stick. relateJostick, borderRelease, screenRange,
	 * sensitivity and time are ints with default 0 and no checks.
	 */
	public static class RockerRelateProp  implements Serializable {

		private int rockerSize;

		private int opposite;

		private int time;

		private int unintendedSize;

		private int screenRange;

		private int relateJostick;	//是否关联摇杆


		private int borderRelease;

		private int sensitivity;

		public int getBorderRelease() {
			return borderRelease;
		}

		public void setBorderRelease(int borderRelease) {
			this.borderRelease = borderRelease;
		}

		public int getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(int sensitivity) {
			this.sensitivity = sensitivity;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getScreenRange() {
			return screenRange;
		}

		public void setScreenRange(int screenRange) {
			this.screenRange = screenRange;
		}

		public int getRelateJostick() {
			return relateJostick;
		}

		public void setRelateJostick(int relateJostick) {
			this.relateJostick = relateJostick;
		}

		//同步特效    1 打开  2 关闭
		private int synchro;

		public int getSynchro() {
			return synchro;
		}

		public void setSynchro(int synchro) {
			this.synchro = synchro;
		}

		public int getRockerSize() {
			return rockerSize;
		}

		public void setRockerSize(int rockerSize) {
			this.rockerSize = rockerSize;
		}

		public int getOpposite() {
			return opposite;
		}

		public void setOpposite(int opposite) {
			this.opposite = opposite;
		}

		public int getUnintendedSize() {
			return unintendedSize;
		}

		public void setUnintendedSize(int unintendedSize) {
			this.unintendedSize = unintendedSize;
		}
	}

	/**
	 * gestureCount is stored separately from gestureList. Nothing here keeps it equal to
	 * gestureList.size(), so a list of 3 can sit beside a count of 0.
	 */
	public static class GestureProp  implements Serializable {

		private int gestureCount; //手势个数

		public int getGestureCount() {
			return gestureCount;
		}

		public void setGestureCount(int gestureCount) {
			this.gestureCount = gestureCount;
		}


		private List<NewGesture> gestureList;

		public List<NewGesture> getGestureList() {
			return gestureList;
		}

		public void setGestureList(List<NewGesture> gestureList) {
			this.gestureList = gestureList;
		}

		/**
		 * A long, unlike the int timing fields elsewhere, defaulting to 0. Its unit is not fixed
		 * by this class.
		 */
		private long gestureDelay;

		public long getGestureDelay() {
			return gestureDelay;
		}

		public void setGestureDelay(long gestureDelay) {
			this.gestureDelay = gestureDelay;
		}
	}

	/**
	 * 第二手势点
	 * */
	public static class NewGesture implements Serializable {

		/**
		 * posList and posList2 are independent lists. Nothing here ties their lengths to each
		 * other or to count.
		 */
		private List<GesturePoint> posList;

		private List<GesturePoint> posList2;

		private int opposite;

		private int rockerSize;

		private int relateJostick;


		private int count;
		private int type; //0 单点   1 双点

		private int keyType;  //  1 点滑
		public int getKeyType() {
			return keyType;
		}

		public void setKeyType(int keyType) {
			this.keyType = keyType;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getRelateJostick() {
			return relateJostick;
		}

		public void setRelateJostick(int relateJostick) {
			this.relateJostick = relateJostick;
		}


		public int getRockerSize() {
			return rockerSize;
		}

		public void setRockerSize(int rockerSize) {
			this.rockerSize = rockerSize;
		}

		public int getOpposite() {
			return opposite;
		}

		public void setOpposite(int opposite) {
			this.opposite = opposite;
		}

		public List<GesturePoint> getPosList() {
			return posList;
		}

		public void setPosList(List<GesturePoint> posList) {
			this.posList = posList;
		}

		public List<GesturePoint> getPosList2() {
			return posList2;
		}

		public void setPosList2(List<GesturePoint> posList2) {
			this.posList2 = posList2;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}


	/**
	 * Shooting settings: a base fpsSens array, a switchKeys grid of FpsSwitchKey entries that each
	 * hold their own sensitivity array and position, plus interval, resetKey and click-series
	 * ints.
	 */
	public static class FpsShoot  implements Serializable {

		private int relateJostick;	//是否关联摇杆

		private int moveSens;

		/**
		 * The setter stores the caller's array reference without copying, so later edits to that
		 * array show through getFpsSens.
		 */
		private int[] fpsSens;

		private int interval;

		private String resetKey;

		/**
		 * A Java array of arrays, so its rows can differ in length and any row or element can be
		 * null. Code walking it must check each level.
		 */
		private FpsSwitchKey[][] switchKeys;

		private int seriesClickTimes; //连续点击次数
		public int getSeriesClickTimes() {
			return seriesClickTimes;
		}
		public void setSeriesClickTimes(int seriesClickTimes) {
			this.seriesClickTimes = seriesClickTimes;
		}

		private int seriesClickMode; //连续点击模式

		public int getSeriesClickMode() {
			return seriesClickMode;
		}

		public void setSeriesClickMode(int seriesClickMode) {
			this.seriesClickMode = seriesClickMode;
		}

		public int getRelateJostick() {
			return relateJostick;
		}

		public void setRelateJostick(int relateJostick) {
			this.relateJostick = relateJostick;
		}

		public int getMoveSens() {
			return moveSens;
		}

		public void setMoveSens(int moveSens) {
			this.moveSens = moveSens;
		}

		public int[] getFpsSens() {
			return fpsSens;
		}

		public void setFpsSens(int[] fpsSens) {
			this.fpsSens = fpsSens;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public String getResetKey() {
			return resetKey;
		}

		public void setResetKey(String resetKey) {
			this.resetKey = resetKey;
		}

		public FpsSwitchKey[][] getSwitchKeys() {
			return switchKeys;
		}

		public void setSwitchKeys(FpsSwitchKey[][] switchKeys) {
			this.switchKeys = switchKeys;
		}
	}


	/**
	 * One switchable entry inside FpsShoot.switchKeys: four strings, a Position and its own
	 * sensitivity array, separate from FpsShoot.fpsSens.
	 */
	public static class FpsSwitchKey  implements Serializable {

		private String des;

		private String key;

		private String sign;

		private String name;

		private Position position;

		/**
		 * The C-style int fpsSens[] declares the same int[] type as elsewhere. The setter keeps
		 * the caller's array reference.
		 */
		private int fpsSens[];

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int[] getFpsSens() {
			return fpsSens;
		}

		public void setFpsSens(int[] fpsSens) {
			this.fpsSens = fpsSens;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}
	}


	/**
	 * Five int settings stored as given. continuity is declared further down with its accessors
	 * and, like the rest, defaults to 0.
	 */
	public static class NomMoveRelateProp  implements Serializable {

		private int radiusSize;

		private int sensitivity;

		private int opposite;

		private int screenRange;

		private int borderRelease;

		public int getBorderRelease() {
			return borderRelease;
		}

		public void setBorderRelease(int borderRelease) {
			this.borderRelease = borderRelease;
		}

		public int getOpposite() {
			return opposite;
		}

		public void setOpposite(int opposite) {
			this.opposite = opposite;
		}

		public int getScreenRange() {
			return screenRange;
		}

		public void setScreenRange(int screenRange) {
			this.screenRange = screenRange;
		}

		private int continuity;

		public int getContinuity() {
			return continuity;
		}

		public void setContinuity(int continuity) {
			this.continuity = continuity;
		}

		public int getRadiusSize() {
			return radiusSize;
		}

		public void setRadiusSize(int radiusSize) {
			this.radiusSize = radiusSize;
		}

		public int getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(int sensitivity) {
			this.sensitivity = sensitivity;
		}
	}

	/**
	 * The only field is rangeSize, but its accessors are named getRockerSize/setRockerSize.
	 * Bean-property tools therefore see a property called rockerSize whose value lives in
	 * rangeSize.
	 */
	public static class RangeClickProp  implements Serializable {

		private int rangeSize;

		public int getRockerSize() {
			return rangeSize;
		}

		public void setRockerSize(int rockerSize) {
			this.rangeSize = rockerSize;
		}
	}

	/**
	 * Six int settings stored as given, with no range checks and default 0.
	 */
	public static class SlideScreenProp  implements Serializable {

		private int screenRange;

		private int sensitivity;

		private int time;

		private int rockerSize;

		private int borderRelease; //边框释放
		private int relateJostick;	//是否关联摇杆

		public int getBorderRelease() {
			return borderRelease;
		}

		public void setBorderRelease(int borderRelease) {
			this.borderRelease = borderRelease;
		}

		public int getRelateJostick() {
			return relateJostick;
		}

		public void setRelateJostick(int relateJostick) {
			this.relateJostick = relateJostick;
		}

		public int getScreenRange() {
			return screenRange;
		}

		public void setScreenRange(int screenRange) {
			this.screenRange = screenRange;
		}

		public int getRockerSize() {
			return rockerSize;
		}

		public void setRockerSize(int rockerSize) {
			this.rockerSize = rockerSize;
		}

		public int getSensitivity() {
			return sensitivity;
		}

		public void setSensitivity(int sensitivity) {
			this.sensitivity = sensitivity;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}
	}

	/**
	 * One function bound to a key: keyCode, keyMode, keyName and position, plus one optional
	 * property object per kind of behaviour and a CopyNormalKey. None of those objects is created
	 * here, so each stays null until set.
	 */
	public static class MultiFunctionKey  implements Serializable {

		/**
		 * Motion-sensing (somatosensory) key: how long the aim locks, in ms, the two axis
		 * orientations and their sensitivities.
		 */
		private long somatosensoryLockTime;
		private int somatosensoryLeftRightOri;
		private int somatosensoryUpDownOri;
		private int leftRightSensitivity;
		private int upDownSensitivity;

		public long getSomatosensoryLockTime() {
			return somatosensoryLockTime;
		}

		public void setSomatosensoryLockTime(long somatosensoryLockTime) {
			this.somatosensoryLockTime = somatosensoryLockTime;
		}

		public int getSomatosensoryLeftRightOri() {
			return somatosensoryLeftRightOri;
		}

		public void setSomatosensoryLeftRightOri(int somatosensoryLeftRightOri) {
			this.somatosensoryLeftRightOri = somatosensoryLeftRightOri;
		}

		public int getSomatosensoryUpDownOri() {
			return somatosensoryUpDownOri;
		}

		public void setSomatosensoryUpDownOri(int somatosensoryUpDownOri) {
			this.somatosensoryUpDownOri = somatosensoryUpDownOri;
		}

		public int getLeftRightSensitivity() {
			return leftRightSensitivity;
		}

		public void setLeftRightSensitivity(int leftRightSensitivity) {
			this.leftRightSensitivity = leftRightSensitivity;
		}

		public int getUpDownSensitivity() {
			return upDownSensitivity;
		}

		public void setUpDownSensitivity(int upDownSensitivity) {
			this.upDownSensitivity = upDownSensitivity;
		}

		/**
		 * 根据keyMode和keyCode
		 * 是否复制普通按键： 1 复制   2 非复制
		 * */
		private int isCopy;
		/**
		 * A boolean here, unlike the int isShowKeyBtn on KeyMappingData and KeyTemplate.
		 */
		private boolean isShowKeyBtn;
		/**
		 * CopyNormalKey repeats most scalar fields of this class. It has no somatosensory fields,
		 * isCopy, virtualSize, relateProp, nomMoveRelateProp, slideScreenProp, fpsShoot or nested
		 * CopyNormalKey, so anything copied across loses those.
		 */
		private CopyNormalKey copyNormalKey;
		private RockerRelateProp relateProp;
		private NomMoveRelateProp nomMoveRelateProp;
		private SlideScreenProp slideScreenProp;
		private RangeClickProp rangeClickProp;
		private FpsShoot fpsShoot;
		/**
		 * A second Position, kept apart from position and with its own accessors. Setting one
		 * never changes the other.
		 */
		private Position mappingPos;

		private List<Gesture> gestureList;


		/**
		 * Backed by two accessor pairs, getKeyCode/setKeyCode and getKeycode/setKeycode. Both read
		 * and write this same int.
		 */
		private int keyCode;
		private int keyMode;  //普通按键模式
		private String keyName;
		private Position position;

		public Position getMappingPos() {
			return mappingPos;
		}

		public void setMappingPos(Position mappingPos) {
			this.mappingPos = mappingPos;
		}

		private int seriesClickTimes; //连续点击次数

		/**
		 * A getter with a side effect: a stored value under 50 is raised to 50 and written back
		 * before being returned. On a fresh object the field is 0, so the first call returns 50
		 * and leaves 50 stored.
		 */
		public int getVirtualSize() {
			if (virtualSize < 50){
				virtualSize = 50;
			}
			return virtualSize;
		}

		/**
		 * Raises anything below 50 to 50, with no upper bound. For example, 30 is stored as 50, 50
		 * stays 50 and 500 stays 500; negative values also become 50.
		 */
		public void setVirtualSize(int virtualSize) {
			if (virtualSize < 50){
				this.virtualSize=50;
			}else {
				this.virtualSize = virtualSize;
			}

		}

		/**
		 * Starts at 0, below the clamp. Java serialization writes the field directly, so an object
		 * whose size was never set or read is written with 0.
		 */
		private int virtualSize;  //按键缩放大小

		/**
		 * Starts at 1 here, while CopyNormalKey's field of the same name starts at 0. A fresh copy
		 * reports 0 unless the value is copied over explicitly.
		 */
		private int increaseOrDecrease =1; //增量按键类型(可自定义)
		private MobaModeData mobaModeData;//moba 数据

		public DirectionKey getDirectionKey() {
			return directionKey;
		}

		public void setDirectionKey(DirectionKey directionKey) {
			this.directionKey = directionKey;
		}

		private DirectionKey directionKey;//方向键  key1  (如键位：wsad)

		public int getIsCopy() {
			return isCopy;
		}

		public void setIsCopy(int isCopy) {
			this.isCopy = isCopy;
		}

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		/**
		 * Its getter is declared here, but its setter comes later, after the increaseOrDecrease
		 * accessors.
		 */
		private int releaseMouse; //释放鼠标

		public int getReleaseMouse() {
			return releaseMouse;
		}

		public MobaModeData getMobaModeData() {
			return mobaModeData;
		}

		public void setMobaModeData(MobaModeData mobaModeData) {
			this.mobaModeData = mobaModeData;
		}

		public int getIncreaseOrDecrease() {
			return increaseOrDecrease;
		}

		public void setIncreaseOrDecrease(int increaseOrDecrease) {
			this.increaseOrDecrease = increaseOrDecrease;
		}

		public void setReleaseMouse(int releaseMouse) {
			this.releaseMouse = releaseMouse;
		}

		private int seriesClickMode; //连续点击模式  0 鼠标  1 键盘

		public int getSeriesClickMode() {
			return seriesClickMode;
		}

		public void setSeriesClickMode(int seriesClickMode) {
			this.seriesClickMode = seriesClickMode;
		}

		/**
		 * Defaults to false. It has its own isSlipMode/setSlipMode pair, unrelated to the isCopy
		 * accessors.
		 */
		private boolean slipMode; // 因为移动，复制按键
		public boolean isSlipMode() {
			return slipMode;
		}

		public void setSlipMode(boolean slipMode) {
			this.slipMode = slipMode;
		}

		/**
		 * A second accessor pair on isCopy, next to getIsCopy/setIsCopy. It returns int despite
		 * its is prefix, so it does not act as a boolean property getter.
		 */
		public int isCopy() {
			return isCopy;
		}

		public void setCopy(int copy) {
			isCopy = copy;
		}

		public CopyNormalKey getCopyNormalKey() {
			return copyNormalKey;
		}

		public void setCopyNormalKey(CopyNormalKey copyNormalKey) {
			this.copyNormalKey = copyNormalKey;
		}

		public int getKeyCode() {
			return keyCode;
		}

		public void setKeyCode(int keyCode) {
			this.keyCode = keyCode;
		}

		public RangeClickProp getRangeClickProp() {
			return rangeClickProp;
		}

		public void setRangeClickProp(RangeClickProp rangeClickProp) {
			this.rangeClickProp = rangeClickProp;
		}

		/**
		 * Alias of getKeyCode over the same field.
		 */
		public int getKeycode() {
			return keyCode;
		}

		public void setKeycode(int keycode) {
			this.keyCode = keycode;
		}

		public NomMoveRelateProp getNomMoveRelateProp() {
			return nomMoveRelateProp;
		}

		public void setNomMoveRelateProp(NomMoveRelateProp nomMoveRelateProp) {
			this.nomMoveRelateProp = nomMoveRelateProp;
		}

		/**
		 * A float, while the other timing fields in this class are int or long. Its unit is not
		 * fixed here.
		 */
		private float longClickTime; //长按时间

		public float getLongClickTime() {
			return longClickTime;
		}

		public void setLongClickTime(float longClickTime) {
			this.longClickTime = longClickTime;
		}

		/**
		 * Plain int with default 0, copied as a separate field in CopyNormalKey.
		 */
		private int separate;  //按键分段

		public int getSeparate() {
			return separate;
		}

		public void setSeparate(int separate) {
			this.separate = separate;
		}
		public SlideScreenProp getSlideScreenProp() {
			return slideScreenProp;
		}

		public void setSlideScreenProp(SlideScreenProp slideScreenProp) {
			this.slideScreenProp = slideScreenProp;
		}

		private int gestureCount; //手势个数  1: 有手势 2：无手势

		public int getGestureCount() {
			return gestureCount;
		}

		public void setGestureCount(int gestureCount) {
			this.gestureCount = gestureCount;
		}

		private int gestureMode;  //手势模式: 0  非关联  1 关联   2  副摇杆

		public int getGestureMode() {
			return gestureMode;
		}

		public void setGestureMode(int gestureMode) {
			this.gestureMode = gestureMode;
		}

		/**
		 * Plain int with default 0, stored without checks.
		 */
		private int cycleInterval; //循环间隔

		public int getCycleInterval() {
			return cycleInterval;
		}

		public void setCycleInterval(int cycleInterval) {
			this.cycleInterval = cycleInterval;
		}

		public List<Gesture> getGestureList() {
			return gestureList;
		}

		public void setGestureList(List<Gesture> gestureList) {
			this.gestureList = gestureList;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public int getKeyMode() {
			return keyMode;
		}

		public void setKeyMode(int keyMode) {
			this.keyMode = keyMode;
		}

		public int getSeriesClickTimes() {
			return seriesClickTimes;
		}

		public void setSeriesClickTimes(int seriesClickTimes) {
			this.seriesClickTimes = seriesClickTimes;
		}

		//摇杆关联属性
		public RockerRelateProp getRelateProp() {
			return relateProp;
		}

		public void setRelateProp(RockerRelateProp relateProp) {
			this.relateProp = relateProp;
		}

		//手势
		private GestureProp gestureProp;
		public GestureProp getGestureProp() {
			return gestureProp;
		}

		public void setGestureProp(GestureProp gestureProp) {
			this.gestureProp = gestureProp;
		}
		public FpsShoot getFpsShoot() {
			return fpsShoot;
		}

		public void setFpsShoot(FpsShoot fpsShoot) {
			this.fpsShoot = fpsShoot;
		}
		/**
		 * Plain int with default 0, also present in CopyNormalKey under the same name.
		 */
		private int fpsValueAdjust;

		public int getFpsValueAdjust() {
			return fpsValueAdjust;
		}

		public void setFpsValueAdjust(int fpsValueAdjust) {
			this.fpsValueAdjust = fpsValueAdjust;
		}
	}


	/**
	 * A standalone holder for key fields that mirror MultiFunctionKey. It keeps no link back to
	 * the key it was filled from, so later changes to either object do not reach the other.
	 */
	public static class CopyNormalKey  implements Serializable {

		private List<Gesture> gestureList;
		private GestureProp gestureProp;

		private int keyCode;
		private int keyMode;  //普通按键模式
		private String keyName;
		private Position position;
		private int gestureCount;
		private int gestureMode;
		private int cycleInterval;
		private int seriesClickTimes; //连续点击次数
		private int seriesClickMode; //连续点击模式
		private int releaseMouse; //释放鼠标
		private boolean slipMode;
		private boolean isShowKeyBtn;
		private MobaModeData mobaModeData;//moba 数据

		public int getSeriesClickMode() {
			return seriesClickMode;
		}

		public void setSeriesClickMode(int seriesClickMode) {
			this.seriesClickMode = seriesClickMode;
		}

		public DirectionKey getDirectionKey() {
			return directionKey;
		}

		public void setDirectionKey(DirectionKey directionKey) {
			this.directionKey = directionKey;
		}

		private DirectionKey directionKey;//方向键  key1  (如键位：wsad)

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		public int getReleaseMouse() {
			return releaseMouse;
		}

		public void setReleaseMouse(int releaseMouse) {
			this.releaseMouse = releaseMouse;
		}
		private float longClickTime; //长按时间
		private int separate;   //按键分段


		private RangeClickProp rangeClickProp;

		public RangeClickProp getRangeClickProp() {
			return rangeClickProp;
		}

		public void setRangeClickProp(RangeClickProp rangeClickProp) {
			this.rangeClickProp = rangeClickProp;
		}

		public MobaModeData getMobaModeData() {
			return mobaModeData;
		}

		public void setMobaModeData(MobaModeData mobaModeData) {
			this.mobaModeData = mobaModeData;
		}

		/**
		 * Defaults to 0, unlike MultiFunctionKey, where the same field starts at 1.
		 */
		private int increaseOrDecrease; //增量按键类型

		public int getIncreaseOrDecrease() {
			return increaseOrDecrease;
		}

		public void setIncreaseOrDecrease(int increaseOrDecrease) {
			this.increaseOrDecrease = increaseOrDecrease;
		}

		public int getKeyCode() {
			return keyCode;
		}

		public void setKeyCode(int keyCode) {
			this.keyCode = keyCode;
		}

		public float getLongClickTime() {
			return longClickTime;
		}

		public void setLongClickTime(float longClickTime) {
			this.longClickTime = longClickTime;
		}

		public List<Gesture> getGestureList() {
			return gestureList;
		}

		public void setGestureList(List<Gesture> gestureList) {
			this.gestureList = gestureList;
		}

		public int getSeparate() {
			return separate;
		}

		public void setSeparate(int separate) {
			this.separate = separate;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public int getKeyMode() {
			return keyMode;
		}

		public void setKeyMode(int keyMode) {
			this.keyMode = keyMode;
		}

		public int getSeriesClickTimes() {
			return seriesClickTimes;
		}

		public void setSeriesClickTimes(int seriesClickTimes) {
			this.seriesClickTimes = seriesClickTimes;
		}

		public int getGestureCount() {
			return gestureCount;
		}

		public void setGestureCount(int gestureCount) {
			this.gestureCount = gestureCount;
		}

		public int getGestureMode() {
			return gestureMode;
		}

		public void setGestureMode(int gestureMode) {
			this.gestureMode = gestureMode;
		}

		public int getCycleInterval() {
			return cycleInterval;
		}

		public void setCycleInterval(int cycleInterval) {
			this.cycleInterval = cycleInterval;
		}

		public GestureProp getGestureProp() {
			return gestureProp;
		}

		public void setGestureProp(GestureProp gestureProp) {
			this.gestureProp = gestureProp;
		}

		public boolean isSlipMode() {
			return slipMode;
		}

		public void setSlipMode(boolean slipMode) {
			this.slipMode = slipMode;
		}

		/**
		 * A second Position next to position, as in MultiFunctionKey. The two are set and read
		 * independently.
		 */
		private Position mappingPos;

		public Position getMappingPos() {
			return mappingPos;
		}

		public void setMappingPos(Position mappingPos) {
			this.mappingPos = mappingPos;
		}

		private int fpsValueAdjust;

		public int getFpsValueAdjust() {
			return fpsValueAdjust;
		}

		public void setFpsValueAdjust(int fpsValueAdjust) {
			this.fpsValueAdjust = fpsValueAdjust;
		}
	}


	/**
	 * MOBA-style movement, mouse and view settings: nine ints and one key-name string, all stored
	 * as given with 0 or null defaults.
	 */
	public static class MobaModeData  implements Serializable {

		/**
		 * Plain int with default 0. Nothing in this class interprets its values.
		 */
		private int keyFunction;

		private int moveStop; // 开启移动停止

		private String moveStopKey; // 移动停止按键名称

		private int mouseRadius;//鼠标半径

		private int moveSpeed;//移动速度
		private int moveRadius;//移动半径

		private int mobaMouseType; //  0 跟手  回中


		private int skillScope;  //施法范围

		private int viewScope; //视角范围

		private int viewMoveSpeed;   //视角移动速度


		public int getKeyFunction() {
			return keyFunction;
		}

		public void setKeyFunction(int keyFunction) {
			this.keyFunction = keyFunction;
		}

		public int getMoveStop() {
			return moveStop;
		}

		public void setMoveStop(int moveStop) {
			this.moveStop = moveStop;
		}

		public int getMouseRadius() {
			return mouseRadius;
		}

		public void setMouseRadius(int mouseRadius) {
			this.mouseRadius = mouseRadius;
		}

		public int getMoveSpeed() {
			return moveSpeed;
		}

		public void setMoveSpeed(int moveSpeed) {
			this.moveSpeed = moveSpeed;
		}

		public int getMoveRadius() {
			return moveRadius;
		}

		public void setMoveRadius(int moveRadius) {
			this.moveRadius = moveRadius;
		}

		public int getMobaMouseType() {
			return mobaMouseType;
		}

		public void setMobaMouseType(int mobaMouseType) {
			this.mobaMouseType = mobaMouseType;
		}

		public int getSkillScope() {
			return skillScope;
		}

		public void setSkillScope(int skillScope) {
			this.skillScope = skillScope;
		}

		public int getViewScope() {
			return viewScope;
		}

		public void setViewScope(int viewScope) {
			this.viewScope = viewScope;
		}

		public int getViewMoveSpeed() {
			return viewMoveSpeed;
		}

		public void setViewMoveSpeed(int viewMoveSpeed) {
			this.viewMoveSpeed = viewMoveSpeed;
		}

		public String getMoveStopKey() {
			return moveStopKey;
		}

		public void setMoveStopKey(String moveStopKey) {
			this.moveStopKey = moveStopKey;
		}
	}


	/**
	 * Holds a direction int, a radius and a move speed. It is referenced from both
	 * MultiFunctionKey and CopyNormalKey, and nothing here stops the two from sharing one
	 * instance.
	 */
	public static class DirectionKey  implements Serializable {

		private int direction; //  方向

		private int radiusSize;

		private int moveSpeed;

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public int getRadiusSize() {
			return radiusSize;
		}

		public void setRadiusSize(int radiusSize) {
			this.radiusSize = radiusSize;
		}

		public int getMoveSpeed() {
			return moveSpeed;
		}

		public void setMoveSpeed(int moveSpeed) {
			this.moveSpeed = moveSpeed;
		}
	}


	/**
	 * Mouse settings at template level: a switch key name, radius, mode, two sensitivity levels, a
	 * position, a key name, a display flag and a border-release int.
	 */
	public static class Mouse  implements Serializable {

		private String switchKey;

		private int radiusSize;

		private int mouseMode;

		/**
		 * firstSens and secondSens are independent ints; nothing here picks one over the other or
		 * derives one from the other.
		 */
		private int firstSens;

		private int secondSens;

		private Position position;

		private String keyName;

		private boolean isShowKeyBtn;

		private int borderRelease; //边框释放

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		public int getBorderRelease() {
			return borderRelease;
		}

		public void setBorderRelease(int borderRelease) {
			this.borderRelease = borderRelease;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public int getMouseMode() {
			return mouseMode;
		}

		public void setMouseMode(int mouseMode) {
			this.mouseMode = mouseMode;
		}

		public int getRadiusSize() {
			return radiusSize;
		}

		public void setRadiusSize(int radiusSize) {
			this.radiusSize = radiusSize;
		}

		public int getFirstSens() {
			return firstSens;
		}

		public void setFirstSens(int firstSens) {
			this.firstSens = firstSens;
		}

		public int getSecondSens() {
			return secondSens;
		}

		public void setSecondSens(int secondSens) {
			this.secondSens = secondSens;
		}

		public String getSwitchKey() {
			return switchKey;
		}

		public void setSwitchKey(String switchKey) {
			this.switchKey = switchKey;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}
	}

	/**
	 * Stores a speed, a radius, a position, a key name and a display flag, with no checks and
	 * default 0 or null.
	 */
	public static class MouseRocker  implements Serializable {
		private int mouseSpeed;

		private int radiusSize;

		private Position position;

		private String keyName;

		private boolean isShowKeyBtn;

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public int getMouseSpeed() {
			return mouseSpeed;
		}

		public void setMouseSpeed(int mouseSpeed) {
			this.mouseSpeed = mouseSpeed;
		}

		public int getRadiusSize() {
			return radiusSize;
		}

		public void setRadiusSize(int radiusSize) {
			this.radiusSize = radiusSize;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}
	}

	/**
	 * A four-way key block: one Position, a radius, a move speed, four per-side key names and an
	 * overall keyName, all set independently.
	 */
	public static class OrientationKey  implements Serializable {

		private Position position;

		private int radiusSize;

		private int moveSpeed;

		private boolean isShowKeyBtn;

		//上下左右键
		private String leftKeyName;   //移动
		private String topKeyName;
		private String rightKeyName;
		private String bottomKeyName;


		private String keyName;

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public boolean isShowKeyBtn() {
			return isShowKeyBtn;
		}

		public void setShowKeyBtn(boolean showKeyBtn) {
			isShowKeyBtn = showKeyBtn;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public int getRadiusSize() {
			return radiusSize;
		}

		public void setRadiusSize(int radiusSize) {
			this.radiusSize = radiusSize;
		}

		public int getMoveSpeed() {
			return moveSpeed;
		}

		public void setMoveSpeed(int moveSpeed) {
			this.moveSpeed = moveSpeed;
		}

		public String getLeftKeyName() {
			return leftKeyName;
		}

		public void setLeftKeyName(String leftKeyName) {
			this.leftKeyName = leftKeyName;
		}

		public String getTopKeyName() {
			return topKeyName;
		}

		public void setTopKeyName(String topKeyName) {
			this.topKeyName = topKeyName;
		}

		public String getRightKeyName() {
			return rightKeyName;
		}

		public void setRightKeyName(String rightKeyName) {
			this.rightKeyName = rightKeyName;
		}

		public String getBottomKeyName() {
			return bottomKeyName;
		}

		public void setBottomKeyName(String bottomKeyName) {
			this.bottomKeyName = bottomKeyName;
		}
	}

	/**
	 * A key entry that also carries a MultiFunctionKey list and optional slide and rocker-related
	 * properties. It is ordered by order alone, so Collections.sort on a key list arranges entries
	 * by ascending order.
	 */
	public static class NormalKey  implements Serializable,Comparable<NormalKey> {

		//多功能按键
		private List<MultiFunctionKey> multiFunctionKeyList;

		private SlideScreenProp slideScreenProp;

		private RockerRelateProp relateProp;

		private int keyCode;
		private String keyName;
		private Position position;

		private int keyMode;  //普通按键模式

		private int seriesClickTimes;

		/**
		 * Defaults to 0 and is the only field compareTo reads. Two keys with equal order compare
		 * as 0, so a sorted set would keep only one of them.
		 */
		private int order;

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public SlideScreenProp getSlideScreenProp() {
			return slideScreenProp;
		}

		public void setSlideScreenProp(SlideScreenProp slideScreenProp) {
			this.slideScreenProp = slideScreenProp;
		}

		public int getKeyCode() {
			return keyCode;
		}

		public void setKeyCode(int keyCode) {
			this.keyCode = keyCode;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public Position getPosition() {
			return position;
		}

		public void setPosition(Position position) {
			this.position = position;
		}

		public int getKeyMode() {
			return keyMode;
		}

		public void setKeyMode(int keyMode) {
			this.keyMode = keyMode;
		}

		public int getSeriesClickTimes() {
			return seriesClickTimes;
		}

		public void setSeriesClickTimes(int seriesClickTimes) {
			this.seriesClickTimes = seriesClickTimes;
		}

		//摇杆关联属性
		public RockerRelateProp getRelateProp() {
			return relateProp;
		}

		public void setRelateProp(RockerRelateProp relateProp) {
			this.relateProp = relateProp;
		}

		public List<MultiFunctionKey> getMultiFunctionKeyList() {
			return multiFunctionKeyList;
		}

		public void setMultiFunctionKeyList(List<MultiFunctionKey> multiFunctionKeyList) {
			this.multiFunctionKeyList = multiFunctionKeyList;
		}

		/**
		 * Compares only order, ignoring every other field; this class does not override equals, so
		 * the ordering and equality can disagree.
		 */
		@Override
		public int compareTo(NormalKey info) {
			// Uses comparisons instead of subtraction, so extreme values cannot overflow. For
			// example, Integer.MIN_VALUE against 1 gives -1, while subtracting the two would wrap
			// around to a positive number.
			int num = 0;
			// Calling this with a null argument throws NullPointerException when info.getOrder()
			// runs.
			if (this.order > info.getOrder()) {
				num = 1;
			} else if (this.order < info.getOrder()) {
				num = -1;
			}
			return num;
		}

	}

	/**
	 * A plain float point with an extra keyType. The no-arg constructor leaves X, Y and keyType at
	 * 0, and the two-argument one leaves keyType at 0.
	 */
	public static class Position implements Serializable{
		public Position() {
		}

		public Position(float x, float y) {
			X = x;
			Y = y;
		}
/**
 * The only constructor that sets keyType; the other two leave it at 0.
 */
public Position(float x, float y,int keyType) {
			X = x;
			Y = y;
			this.keyType = keyType;
		}
		/**
		 * The capitalised X and Y fields are exposed through getX/setX and getY/setY. Java
		 * serialization writes them under the field names X and Y.
		 */
		private float X;

		private float Y;

		private int keyType;  // 1:滑屏陀螺仪
		public int getKeyType() {
			return keyType;
		}

		public void setKeyType(int keyType) {
			this.keyType = keyType;
		}
		public float getX() {
			return X;
		}

		public void setX(float x) {
			X = x;
		}

		public float getY() {
			return Y;
		}

		public void setY(float y) {
			Y = y;
		}

	}

	/**
	 * Four separately settable Positions plus a direction int. Any side can be null, and nothing
	 * keeps them consistent with each other.
	 */
	public static class RockerSeparationDirection implements Serializable{
		
		private Position top;

		private Position bottom;

		private Position left;

		private Position right;


		private int direction;

		public Position getTop() {
			return top;
		}

		public void setTop(Position top) {
			this.top = top;
		}

		public Position getBottom() {
			return bottom;
		}

		public void setBottom(Position bottom) {
			this.bottom = bottom;
		}

		public Position getLeft() {
			return left;
		}

		public void setLeft(Position left) {
			this.left = left;
		}

		public Position getRight() {
			return right;
		}

		public void setRight(Position right) {
			this.right = right;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}
	}

    /**
     * A parameter entry with a String pid next to an int propId. propVal and propArr are
     * independent Integer lists; nothing ties their lengths together.
     */
    public static class PropInfo implements Serializable{
		private String pid;

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		private int propId;
		private String propName;
		private String propDesc;
		private List<Integer> propVal; //单枪或者数组
		private List<Integer> propArr; //多枪灵敏度

		public int getPropId() {
			return propId;
		}

		public void setPropId(int propId) {
			this.propId = propId;
		}

		public String getPropName() {
			return propName;
		}

		public void setPropName(String propName) {
			this.propName = propName;
		}

		public String getPropDesc() {
			return propDesc;
		}

		public void setPropDesc(String propDesc) {
			this.propDesc = propDesc;
		}

		public List<Integer> getPropVal() {
			return propVal;
		}

		public void setPropVal(List<Integer> propVal) {
			this.propVal = propVal;
		}

		public List<Integer> getPropArr() {
			return propArr;
		}

		public void setPropArr(List<Integer> propArr) {
			this.propArr = propArr;
		}
	}

	/**
	 * propVal here holds Float values, while propArr holds Integer values, so the two lists cannot
	 * be swapped or merged without converting elements.
	 */
	public static class SightsOrBody implements Serializable {

		private int propId;
		private String propName;
		private String propDesc;

		private List<Float> propVal; //单枪或者数组

		public int getPropId() {
			return propId;
		}

		public void setPropId(int propId) {
			this.propId = propId;
		}

		public String getPropName() {
			return propName;
		}

		public void setPropName(String propName) {
			this.propName = propName;
		}

		public String getPropDesc() {
			return propDesc;
		}

		public void setPropDesc(String propDesc) {
			this.propDesc = propDesc;
		}

		public List<Float> getPropVal() {
			return propVal;
		}

		public void setPropVal(List<Float> propVal) {
			this.propVal = propVal;
		}

		private List<Integer> propArr; //多枪灵敏度

		public List<Integer> getPropArr() {
			return propArr;
		}

		public void setPropArr(List<Integer> propArr) {
			this.propArr = propArr;
		}
	}

	/**
	 * A parameter container: a list of InfoEntity trees, a String-to-String combo map, and a
	 * userCombo string stored as text.
	 */
	public static class PropInfoEntity implements Serializable{
		private List<InfoEntity> info;

		public List<InfoEntity> getInfo() {
			return info;
		}

		public void setInfo(List<InfoEntity> info) {
			this.info = info;
		}

		/**
		 * This map is a separate field from the int combo on KeyMappingData, despite the shared
		 * name.
		 */
		private Map<String, String> combo; // 组合灵敏度 key 为枪械 名

		public Map<String, String> getCombo() {
			return combo;
		}

		public void setCombo(Map<String, String> combo) {
			this.combo = combo;
		}

		private String userCombo; // 开启优化

		public String getUserCombo() {
			return userCombo;
		}

		public void setUserCombo(String userCombo) {
			this.userCombo = userCombo;
		}

	}

	/**
	 * children holds nodes of the same type, so the info list can form a tree of any depth. Code
	 * that walks it must handle a null children list, and the class does nothing to prevent
	 * cycles.
	 */
	public static class InfoEntity  implements Serializable{
		private String id;
		private String pid;
		private String name;
		private List<InfoEntity> children;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<InfoEntity> getChildren() {
			return children;
		}

		public void setChildren(List<InfoEntity> children) {
			this.children = children;
		}
	}


	/**
	 * Per-device calibration of one game's mapping, kept under the device model in gameHelpers:
	 * the safe distances, the y scale they were saved at, and up to three named positions.
	 */
	public static class GameHelper implements Serializable {
		/**
		 * Only name, the three safe distances and yScale have setters. imgUrl, name2, name3 and
		 * pos through pos3 have getters only, so code can't assign them through this class; they
		 * stay null unless filled by deserialization or direct field access.
		 */
		private String imgUrl;
		private String name;
		private String name2;
		private String name3;
		private Position pos;
		private Position pos2;
		private Position pos3;
		private int safeDistance;
		private int safeDistance2;
		private int safeDistance3;
		/**
		 * A float defaulting to 0.0f, separate from KeyTemplate's yScale. Nothing here rescales
		 * the positions or distances by it.
		 */
		private float yScale;

		public String getImgUrl() {
			return imgUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName2() {
			return name2;
		}

		public String getName3() {
			return name3;
		}

		public Position getPos() {
			return pos;
		}

		public Position getPos2() {
			return pos2;
		}

		public Position getPos3() {
			return pos3;
		}

		public int getSafeDistance() {
			return safeDistance;
		}

		public void setSafeDistance(int safeDistance) {
			this.safeDistance = safeDistance;
		}

		public int getSafeDistance2() {
			return safeDistance2;
		}

		public void setSafeDistance2(int safeDistance2) {
			this.safeDistance2 = safeDistance2;
		}

		public int getSafeDistance3() {
			return safeDistance3;
		}

		public void setSafeDistance3(int safeDistance3) {
			this.safeDistance3 = safeDistance3;
		}

		public float getyScale() {
			return yScale;
		}

		public void setyScale(float yScale) {
			this.yScale = yScale;
		}
	}
}
