/*
 * Builds one list row per article, reusing a recycled row when one is offered, and fills in its
 * title and date.
 */
package com.ixtator.util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtator.core.R;
import com.ixtator.models.output.ArticleListModel;

import java.util.ArrayList;

/**
 * Article rows: title and date.
 */
public class ArticleItemAdapter extends ArrayAdapter<ArticleListModel> {
	private final int resource;

	public ArticleItemAdapter(Context context, int resource, ArrayList<ArticleListModel> articles) {
		super(context, resource, articles);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text only until both setText calls below overwrite it.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		// The title goes through Html.fromHtml, so tags show as styling and entities like &quot;
		// as characters; the date is shown as stored.
		ArticleListModel article = getItem(position);
		((TextView) row.findViewById(R.id.arttitle)).setText(Html.fromHtml(article.getArticleTitle()));
		((TextView) row.findViewById(R.id.artdate)).setText(article.getPubDate());
		return row;
	}
}
