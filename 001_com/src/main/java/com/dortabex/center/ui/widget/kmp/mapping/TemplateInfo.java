/*
 * Describes a key template being edited and how the next save treats it. It holds an id, md5, name
 * and modify time that identify a cloud entry, the JoystickTemplate itself, and two ints, mode and
 * type. CloudTemplateHelper.saveTemplateByMode uploads modes 1 and 2 as new entries and overwrites
 * with mode 3. After an upload it sets mode 3 and type 1 with the server's id and md5. Each
 * Builder build method fixes its own mode and type pair.
 */
package com.dortabex.center.ui.widget.kmp.mapping;

import android.text.TextUtils;

import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.business.manager.TemplateDbManager;

public class TemplateInfo {
	private String templateId;
	private String templateMd5;
	private String templateName;
	private KeyMappingData.JoystickTemplate joystickTemplate;
	private boolean checked;
	private TemplateDbManager cacheStore = new TemplateDbManager();
	private long modifyTime;
	/**
	 * Both mode and type default to 3, the same pair buildDefault sets.
	 */
	private int mode = 3;
	private int type = 3;

	public TemplateInfo() {
	}

	/**
	 * Copies the identity fields from the cloud bean, which must not be null.
	 */
	public TemplateInfo(int mode, int type, KeyMappingData.JoystickTemplate joystickTemplate, CloudKeyBean cloudKeyBean) {
		this.templateId = cloudKeyBean.getTemplateId();
		this.templateMd5 = cloudKeyBean.getTemplateMd5();
		this.templateName = cloudKeyBean.getTemplateName();
		this.modifyTime = cloudKeyBean.getModifyTime();
		this.joystickTemplate = joystickTemplate;
		this.mode = mode;
		this.type = type;
	}

	public TemplateInfo(String templateId, String templateMd5, String templateName, long modifyTime, int mode, int type) {
		this.templateId = templateId;
		this.templateMd5 = templateMd5;
		this.templateName = templateName;
		this.modifyTime = modifyTime;
		this.mode = mode;
		this.type = type;
	}

	public TemplateInfo(String templateId, String templateMd5, String templateName, long modifyTime, KeyMappingData.JoystickTemplate joystickTemplate, int mode, int type) {
		this.templateId = templateId;
		this.templateMd5 = templateMd5;
		this.templateName = templateName;
		this.joystickTemplate = joystickTemplate;
		this.modifyTime = modifyTime;
		this.mode = mode;
		this.type = type;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getTemplateMd5() {
		return templateMd5;
	}

	public void setTemplateMd5(String templateMd5) {
		this.templateMd5 = templateMd5;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public KeyMappingData.JoystickTemplate getJoystickTemplate() {
		return joystickTemplate;
	}

	public void setJoystickTemplate(KeyMappingData.JoystickTemplate joystickTemplate) {
		this.joystickTemplate = joystickTemplate;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public boolean isModeOne() {
        return mode == 1;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }

    public boolean isTypeZero() {
        return type == 0;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean isTypeThree() {
        return type == 3;
    }

    /**
     * True only for type 3 with a non-empty md5. overwriteTemplate uses it to decide whether to
     * copy the id and md5 from here into a JoystickTemplate that lacks them. It becomes false once
     * an upload sets type 1.
     */
    public boolean isCloudLinked() {
        return isTypeThree() && !TextUtils.isEmpty(templateMd5);
    }

    /**
     * The type-3 counterpart with no md5. For a type-3 entry exactly one of this and isCloudLinked
     * holds; for any other type both are false.
     */
    public boolean isUnlinked() {
        return isTypeThree() && TextUtils.isEmpty(templateMd5);
    }

	/**
	 * Collects optional fields; each build method then picks the constructor and the mode and type
	 * pair.
	 */
	public static final class Builder {
		private String templateId;
		private String templateMd5;
		private String templateName;
		private KeyMappingData.JoystickTemplate joystickTemplate;
		private long modifyTime;
		private CloudKeyBean cloudKeyBean;
		private int mode = 3;
		private int type = 3;

		public Builder withCloudKeyBean(CloudKeyBean cloudKeyBeanData) {
			this.cloudKeyBean = cloudKeyBeanData;
			return this;
		}

		public Builder withTemplateId(String templateId) {
			this.templateId = templateId;
			return this;
		}

		public Builder withTemplateMd5(String templateMd5) {
			this.templateMd5 = templateMd5;
			return this;
		}

		public Builder withTemplateName(String templateName) {
			this.templateName = templateName;
			return this;
		}

		public Builder withJoystickTemplate(KeyMappingData.JoystickTemplate joystickTemplate) {
			this.joystickTemplate = joystickTemplate;
			return this;
		}

		public Builder withModifyTime(long modifyTime) {
			this.modifyTime = modifyTime;
			return this;
		}

		/**
		 * Ignores the id, md5, name and modify time set on the builder and reads them from the
		 * cloud bean instead, so withCloudKeyBean must be called first. Gives mode 3, type 1.
		 */
		public TemplateInfo build() {
			return new TemplateInfo(3, 1, joystickTemplate, cloudKeyBean);
		}

		/**
		 * Mode 1, type 2, so saveTemplateByMode uploads it as a new entry.
		 */
		public TemplateInfo buildSynced() {
			return new TemplateInfo(templateId, templateMd5, templateName, modifyTime, joystickTemplate, 1, 2);
		}

		/**
		 * Mode 1, type 0; the joystick template set on the builder is not passed on.
		 */
		public TemplateInfo buildLocal() {
			return new TemplateInfo(templateId, templateMd5, templateName, modifyTime, 1, 0);
		}

		/**
		 * Mode 3, type 3, the same pair as the field defaults, so a save overwrites the cloud
		 * entry.
		 */
		public TemplateInfo buildDefault() {
			return new TemplateInfo(templateId, templateMd5, templateName, modifyTime, joystickTemplate, 3, 3);
		}
	}
}
