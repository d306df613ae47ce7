/*
 * Builds a two-level navigation menu from the XML raw resource R.raw.navigation, which the
 * constructor parses once. Each "column" element is a group labelled by its name attribute, and
 * each "item" element inside it is a child that shows its name attribute and a drawable found
 * through its icon attribute. Every getter queries the parsed DOM again by position, so groups and
 * children appear in document order.
 */
package com.tencent.q5.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q5.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationPageListAdapter extends BaseExpandableListAdapter {
	
	Activity activity;
	/**
	 * Every column element anywhere in the document, in document order; getGroupCount returns its
	 * length.
	 */
	private NodeList nodelist;
	
	
	public NavigationPageListAdapter (Activity thisActivity) {
		activity = thisActivity;
		
		// try-with-resources closes the raw stream once parsing ends, whether or not it succeeds.
		try (InputStream is = thisActivity.getResources().openRawResource(R.raw.navigation)) {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document d = builder.parse(is);
			Element e = d.getDocumentElement();
			nodelist = e.getElementsByTagName("column");
		}
		catch (Exception e) {
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		Element col = (Element)nodelist.item(groupPosition);
		// getElementsByTagName matches every item descendant, not only direct children, so items
		// nested deeper inside a column are counted and indexed as well.
		NodeList items = col.getElementsByTagName("item");
		return items.item(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		View v;
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.list_item_navigation, null);
		}
		else {
			v = convertView;
		}
		
		TextView tv = (TextView)v.findViewById(R.id.name);
		Element col = (Element)nodelist.item(groupPosition);
		NodeList items = col.getElementsByTagName("item");
		Node item = items.item(childPosition);
		String name = item.getAttributes().getNamedItem("name").getNodeValue();
		tv.setText(name);
		
		ImageView icon = (ImageView)v.findViewById(R.id.icon);
		String iconName = item.getAttributes().getNamedItem("icon").getNodeValue();
		// Resolves the icon attribute as a drawable name in this app's package; getIdentifier
		// returns 0 when no drawable has that name.
		int rid = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
		icon.setImageResource(rid);
		
		return v;
		
	}

	public int getChildrenCount(int groupPosition) {
		Element col = (Element)nodelist.item(groupPosition);
		return col.getElementsByTagName("item").getLength();
	}

	public Object getGroup(int groupPosition) {
		return nodelist.item(groupPosition);
	}

	public int getGroupCount() {
		return nodelist.getLength();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = activity.getLayoutInflater().inflate(R.layout.contact_group_item, null);
		}
		else {
			v = convertView;
		}
		TextView tv = (TextView)v.findViewById(R.id.name);
		Node group = nodelist.item(groupPosition);
		// Reads the column's name attribute; a column without one fails here with a
		// NullPointerException.
		String name = group.getAttributes().getNamedItem("name").getNodeValue();
		tv.setText(name);
		return v;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
