/*
 * Supplies the rows of a single-choice dialog's list in the order addItem was called. Each row
 * shows a string resource and, when getFirst() is not -1, a drawable from getFirst() on its left.
 * If the dialog is cancelable, new rows are inflated from the platform single-choice layout;
 * otherwise they are plain CheckedTextView objects. Either way they are sized and styled in code,
 * while recycled rows keep that setup and only get new content. MenuDialogItemClickListener turns
 * a clicked position into an id through getItemId.
 */
package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Lists MenuItem2 entries for a SingleChoiceDialog. Each item's getSecond() value is both its row text
 * resource and its item id.
 */
final class MenuDialogAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Raw list that holds only MenuItem2 values; getItem callers cast its entries back.
   */
  private ArrayList items = new ArrayList();
  private SingleChoiceDialog dialog;
  private LayoutInflater inflater;

  public MenuDialogAdapter(SingleChoiceDialog dialog, Context context)
  {
    this.dialog = dialog;
    this.context = context;
    inflater = (LayoutInflater)
      this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public final void addItem(MenuItem2 item)
  {
    items.add(item);
  }

  public final int getCount()
  {
    return items.size();
  }

  public final Object getItem(int position)
  {
    return items.get(position);
  }

  public final long getItemId(int position)
  {
    // Narrowed to int again by the click listener before it reaches ItemSelectedListener.
    return ((MenuItem2)getItem(position)).getSecond();
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    MenuItem2 item = (MenuItem2)getItem(position);
    CheckedTextView text;

    if (convertView == null)
    {
      if (dialog.cancelable)
      {
        text = (CheckedTextView)inflater.inflate(
          android.R.layout.simple_list_item_single_choice, parent, false);
      }
      else
      {
        text = new CheckedTextView(context);
      }

      // 14dp converted with the dialog's display metrics; at density 2.0 this gives 28 px of
      // padding, an 84 px minimum height and 28 px between icon and text.
      final int padding = (int)TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 14, dialog.resources.getDisplayMetrics());
      text.setPadding(padding, 0, padding, 0);
      text.setMinHeight(padding * 3);
      text.setCompoundDrawablePadding(padding);
      text.setGravity(Gravity.CENTER_VERTICAL);
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
      text.setLayoutParams(new AbsListView.LayoutParams(-1, -2));

      Resources.Theme theme = context.getTheme();
      TypedValue style = new TypedValue();
      // The appearance is applied only when the theme resolves the attribute; otherwise the view
      // keeps its default text style.
      if (theme.resolveAttribute(
        android.R.attr.textAppearanceMediumInverse, style, true))
      {
        text.setTextAppearance(context, style.resourceId);
      }
    }
    else
    {
      text = (CheckedTextView)convertView;
    }

    // Tag and text are set on every call, including recycled rows, because a reused view may have
    // shown another item.
    text.setTag(item);
    text.setText(dialog.resources.getString(item.getSecond()));
    // -1 marks an item without an icon.
    if (item.getFirst() != -1)
    {
      text.setCompoundDrawablesWithIntrinsicBounds(
        dialog.resources.getDrawable(item.getFirst()), null, null, null);
    }
    return text;
  }

  /**
   * Only passes non-null observers on to the superclass.
   */
  @Override
  public final void unregisterDataSetObserver(DataSetObserver observer)
  {
    Logger.verbose("MenuDialogAdapter", "unregisterDataSetObserver");
    if (observer != null)
    {
      Logger.verbose("MenuDialogAdapter", "Observer is not null so calling super.unregisterDataSetObserver");
      super.unregisterDataSetObserver(observer);
    }
  }
}
