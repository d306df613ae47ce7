/*
 * Lets layouts take their drawables from a separately installed skin package, chosen by package
 * name. On the first inflation it loads that package's Resources and parses its "styles" XML into
 * a map from style name to item name to either a drawable id or a referenced style name. Each view
 * it creates gets theme defaults from "QQThemeDefault" (window background, per-widget style) and
 * then its own layout attributes, with drawables swapped for same-named ones from the skin.
 * onCreateView stores context and window before the inject methods read them. If the skin package
 * is missing it returns null, so the inflater builds the view itself.
 */
package com.tencent.q5;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tencent.q5.util.WidgetUtil;
import com.tencent.q5.widget.IphoneTreeView;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinFactory implements LayoutInflater.Factory {
	private final String currentSkin;
	private HashMap<String, HashMap<String, Object>> styles;
	/**
	 * Resources of the skin package; stays null while the package cannot be found, which disables
	 * all skinning.
	 */
	private Resources remoteRes;
	private static final String DEFAULT_THEME = "QQThemeDefault";
	private Context context;
	private Window window;
	/**
	 * Packages tried, in order, for unqualified tag names, and stripped when deriving a widget's
	 * default-style attribute name.
	 */
	private static final String[] sClassPrefixList = { "android.widget.", "android.webkit." };

	public SkinFactory(String currentSkin) {
		this.currentSkin = currentSkin;
	}

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (remoteRes == null) {
			try {
				// Retried on every call while the package is missing; the styles map is parsed
				// only once, after the lookup first succeeds.
				remoteRes = context.getPackageManager().getResourcesForApplication(currentSkin);
				parser(currentSkin);
			} catch (PackageManager.NameNotFoundException e) {
				;
			}
		}
		View view = null;
		if (remoteRes != null) {
			this.context = context;
			if (context instanceof Activity) {
				window = ((Activity) context).getWindow();
			}
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			// A dotted tag is a full class name, so it is created with no prefix.
			if (-1 != name.indexOf('.')) {
				try {
					view = inflater.createView(name, null, attrs);
				} catch (InflateException e) {
				} catch (ClassNotFoundException e) {
				}
			}
			if (view == null) {
				try {
					// Plain tags such as "ListView" are resolved through the prefix list.
					view = onCreateView(inflater, name, attrs);
				} catch (ClassNotFoundException e) {
				}
			}
			if (view != null) {
				// Theme defaults go first so explicit layout attributes, applied next, override
				// them.
				injectSystemStyle(view);
				injectXMLStyle(view, attrs);
			}
		}
		return view;
	}

	View onCreateView(LayoutInflater inflater, String name, AttributeSet attrs) throws ClassNotFoundException {
		// A ClassNotFoundException moves on to the next prefix; e.g. "WebView" fails under
		// android.widget. and succeeds under android.webkit.; null if no prefix matches.
		for (String prefix : sClassPrefixList) {
			try {
				final View view = inflater.createView(name, prefix, attrs);
				if (view != null) {
					return view;
				}
			} catch (ClassNotFoundException e) {
			}
		}
		return null;
	}

	private Drawable getNewDrawable(int rid) {
		try {
			// For a file-based resource the string value is its path, e.g. "res/drawable/bg.png",
			// from which "bg" is taken and looked up as a drawable in the skin package; null when
			// absent.
			String file = context.getResources().getString(rid);
			int start = file.indexOf("drawable/");
			if (start != -1) {
				int end = file.indexOf('.');
				if (end != -1) {
					String drawableName = file.substring(start + "drawable/".length(), end);
					int identifier = remoteRes.getIdentifier(drawableName, "drawable", currentSkin);
					if (identifier > 0) {
						return remoteRes.getDrawable(identifier);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
		}
		return null;
	}

	private void injectSystemStyle(View view) {
		HashMap<String, Object> style = styles.get(DEFAULT_THEME);
		if (window != null) {
			int drawableId = (Integer) style.get("android:windowBackground");
			if (drawableId > 0) {
				try {
					// Marks the entry -1 so the window background is replaced only once, not for
					// every later view.
					style.put("android:windowBackground", -1);
					Drawable newDrawable = remoteRes.getDrawable(drawableId);
					if (newDrawable != null) {
						window.setBackgroundDrawable(newDrawable);
					}
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		String viewName = view.getClass().getName().replaceFirst(sClassPrefixList[0], "").replace(sClassPrefixList[1], "");
		// A class outside the two prefixes (a custom widget) is named after its nearest superclass
		// from android.widget or android.webkit.
		if (viewName.indexOf('.') != -1) {
			Class clazz = view.getClass();
			while ((clazz = clazz.getSuperclass()) != null) {
				boolean flag = false;
				for (String prefix : sClassPrefixList) {
					if (prefix.equals(clazz.getPackage().getName() + '.')) {
						flag = true;
						break;
					}
				}
				if (flag) {
					viewName = clazz.getSimpleName();
					break;
				}
			}
		}
		char c = viewName.charAt(0);
		// Lowercases the first letter by adding 32, e.g. "Button" becomes "android:buttonStyle",
		// the theme item naming that widget's default style.
		viewName = "android:" + viewName.replace(c, (char) (c + 32)) + "Style";
		String styleName = (String) style.get(viewName);
		if (styleName != null) {
			findStyleToInject(styleName, view);
		}
	}

	private void injectXMLStyle(View view, AttributeSet attrs) {
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String name = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			int rid = 0;
			if (value.length() > 0) {
				// Values are read as references: '?' a theme attribute, '@' a resource id, both
				// followed by a numeric id.
				switch (value.charAt(0)) {
				case '?':
					if ("style".equals(name)) {
						// A style given as "?attr/name" is looked up by name in the default theme
						// map rather than through the platform theme.
						String styleName = value.substring("?attr/".length());
						String styleRef = (String) styles.get(DEFAULT_THEME).get(styleName);
						findStyleToInject(styleRef, view);
						continue;
					}
					rid = Integer.parseInt(value.substring(1));
					TypedValue outValue = new TypedValue();
					// Resolves the theme attribute to a concrete resource id, then falls through
					// into the '@' case with rid already set.
					context.getTheme().resolveAttribute(rid, outValue, true);
					rid = outValue.resourceId;
				case '@':
					if (!"style".equals(name)) {
						// rid is still 0 only when the value began with '@'.
						if (rid == 0) {
							rid = Integer.parseInt(value.substring(1));
						}
						Drawable newDrawable = getNewDrawable(rid);
						if (newDrawable == null) {
							continue;
						}
						if ("background".equals(name)) {
							setBackground(view, newDrawable);
						} else if ("groupIndicator".equals(name)) {
							// This view type takes a second drawable, so a separate instance is
							// loaded from the same id.
							if (view instanceof IphoneTreeView) {
								((IphoneTreeView) view).setGroupIndicator(newDrawable, getNewDrawable(rid));
							} else {
								((ExpandableListView) view).setGroupIndicator(newDrawable);
							}
						} else if ("src".equals(name) && view instanceof ImageView) {
							((ImageView) view).setImageDrawable(newDrawable);
						} else if ("progressDrawable".equals(name)) {
							// The drawable is passed through WidgetUtil.tileify before being set.
							newDrawable=WidgetUtil.tileify(newDrawable, false, null);
							((ProgressBar) view).setProgressDrawable(newDrawable);
						} else if ("listSelector".equals(name)) {
							((AbsListView) view).setSelector(newDrawable);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a parsed skin style: background for any view, button drawable for CompoundButton,
	 * divider and selector for ListView. Since ExpandableListView extends ListView, the empty
	 * branch listed first keeps it to background only, along with EditText and Button. A
	 * NotFoundException skips the rest of the style.
	 */
	private void findStyleToInject(String styleName, View view) {
		HashMap<String, Object> style = styles.get(styleName);
		try {
			if (style != null) {
				Integer backgroundId;
				if ((backgroundId = (Integer) style.get("android:background")) != null && backgroundId > 0) {
					int drawableId = backgroundId;
					Drawable newDrawable = remoteRes.getDrawable(drawableId);
					if (newDrawable != null) {
						setBackground(view, newDrawable);
					}
				}
				if (view instanceof CompoundButton) {
					Integer buttonId;
					if ((buttonId = (Integer) style.get("android:button")) != null && buttonId > 0) {
						int drawableId = buttonId;
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((CompoundButton) view).setButtonDrawable(newDrawable);
						}
					}
				} else if (view instanceof EditText || view instanceof CompoundButton || view instanceof Button
						|| view instanceof ExpandableListView) {

				} else if (view instanceof ListView) {
					Integer dividerId;
					if ((dividerId = (Integer) style.get("android:divider")) != null && dividerId > 0) {
						int drawableId = dividerId;
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((ListView) view).setDivider(newDrawable);
						}
					}
					Integer selectorId;
					if ((selectorId = (Integer) style.get("android:listSelector")) != null && selectorId > 0) {
						int drawableId = selectorId;
						Drawable newDrawable = remoteRes.getDrawable(drawableId);
						if (newDrawable != null) {
							((ListView) view).setSelector(newDrawable);
						}
					}
				}
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	private void setBackground(View view, Drawable background) {
		// Setting a background can replace the view's padding with the drawable's own, so the
		// layout padding is saved and restored.
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundDrawable(background);
		view.setPadding(left, top, right, bottom);
	}

	private void parser(String packageName) {
		final String DRAWABLE = "@drawable/";
		final String STYLE = "@style/";
		// Reads the skin package's XML resource named "styles".
		int rid = remoteRes.getIdentifier("styles", "xml", packageName);
		XmlResourceParser parser = remoteRes.getXml(rid);
		try {
			styles = new HashMap<String, HashMap<String, Object>>();
			HashMap<String, Object> aStyle = null;
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					// A style's name is its first attribute; later items are added to the most
					// recently opened style.
					if ("style".equals(tag)) {
						aStyle = new HashMap<String, Object>();
						String name = parser.getAttributeValue(0);
						styles.put(name, aStyle);
					} else if ("item".equals(tag)) {
						String name = parser.getAttributeValue(0);
						// Only "@drawable/" and "@style/" values are kept; other item texts are
						// ignored.
						String text = parser.nextText();
						if (text.startsWith(DRAWABLE)) {
							int drawableId = remoteRes.getIdentifier(text.substring(DRAWABLE.length()), "drawable",
									packageName);
							aStyle.put(name, drawableId);
						} else if (text.startsWith(STYLE)) {
							aStyle.put(name, text.substring(STYLE.length()));
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			// Any parse or IO error ends parsing, leaving the styles read so far in the map.
			parser.close();
		}
	}
}
