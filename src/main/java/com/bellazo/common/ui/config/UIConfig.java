/*
 * Reads the UI configuration XML with XStream into four lists and answers lookups by key over
 * them. loadXml is the only builder here. getForm, getPage and getLoaderClass each scan their list
 * in file order and return the first entry whose key matches, or null when none does.
 */
package com.bellazo.common.ui.config;

import android.content.Context;

import com.bellazo.common.api.ResourcesApi;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI configuration (res/xml/ui_config): loaders, forms with their loader and home page, pages
 * with their class and title, and the side-menu entries.
 */
@XStreamAlias("ui")
public class UIConfig {

	/**
	 * Implicit collections: the elements sit directly under the root, with no wrapping list
	 * element.
	 */
	@XStreamImplicit(itemFieldName = "loader")
	List<LoaderInfo> loaders = new ArrayList<LoaderInfo>();

	@XStreamImplicit(itemFieldName = "form")
	List<FormInfo> forms = new ArrayList<FormInfo>();

	@XStreamImplicit(itemFieldName = "page")
	List<PageInfo> pages = new ArrayList<PageInfo>();

	@XStreamImplicit(itemFieldName = "menu")
	List<MenuInfo> menus = new ArrayList<MenuInfo>();

	public static class LoaderInfo {
		@XStreamAsAttribute
		String key;
		@XStreamAsAttribute
		@XStreamAlias("class")
		String className;
	}

	public static class FormInfo {
		@XStreamAsAttribute
		public String key;
		@XStreamAsAttribute
		public String loader;
		@XStreamAsAttribute
		public String home;
		/**
		 * A form without a main attribute keeps the boolean default, false.
		 */
		@XStreamAsAttribute
		public boolean main;
	}

	public static class PageInfo {
		@XStreamAsAttribute
		public String key;
		@XStreamAsAttribute
		@XStreamAlias("class")
		public String className;
		/** a string resource name, e.g. "string/page_home" */
		@XStreamAsAttribute
		public String title;

		/**
		 * Falls back to the raw attribute when no resource of that name exists, so a literal title
		 * also works.
		 */
		public String getTitle(Context cx) {
			int resId = ResourcesApi.getResIdByString(cx, title);
			return resId > 0 ? cx.getString(resId) : title;
		}
	}

	public static UIConfig loadXml(Context cx, int xmlResId) {
		String xml = ResourcesApi.getTextFromXml(cx, xmlResId);
		XStream xstream = new XStream(new DomDriver());
		// "class" names the page and loader classes here, not XStream's type hint.
		xstream.aliasSystemAttribute(null, "class");
		// The annotations are registered before fromXML, so the aliases for the root, the menu
		// entries and the attributes apply while parsing.
		xstream.processAnnotations(new Class[] { UIConfig.class, MenuInfo.class });
		UIConfig res = (UIConfig) xstream.fromXML(xml);
		// Ensures that getMenus never returns null, even for a file without any menu element.
		if (res.menus == null)
			res.menus = new ArrayList<MenuInfo>();
		return res;
	}

	public List<MenuInfo> getMenus() {
		return menus;
	}

	/**
	 * With duplicate keys, the first form in the file wins; an unknown key gives null.
	 */
	public FormInfo getForm(String key) {
		if (forms != null)
			for (FormInfo f : forms)
				if (f.key.equals(key))
					return f;
		return null;
	}

	public PageInfo getPage(String key) {
		for (PageInfo p : pages)
			if (p.key.equals(key))
				return p;
		return null;
	}

	/**
	 * Returns null when no loader element has this key.
	 */
	public String getLoaderClass(String key) {
		for (LoaderInfo l : loaders)
			if (l.key.equals(key))
				return l.className;
		return null;
	}
}
