package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alrodor.client.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Creates a dropdown menu containing all the available countries and their corresponding country codes
 *
 */
public class CountrySpinner extends Spinner 
{

  public CountrySpinner(Context context, AttributeSet attrs, int defStyle) 
  {
    super(context, attrs, defStyle);
    populateCountries();
  }

  public CountrySpinner(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    populateCountries();
  }

  public CountrySpinner(Context context)
  {
    super(context);
    populateCountries();
  }

  /**
   * Populate the ArrayAdapter backing the UI with the countries & codes
   */
  @SuppressWarnings("unchecked")
  private void populateCountries() 
  {
    
    // Nothing to populate in the layout editor
    if (isInEditMode()) 
    {
        // Returns before any resources are read, so the layout editor shows an empty spinner.
        return;
    }
    
    Context context = getContext();

    String[] countries = context.getResources().getStringArray(R.array.countries);
    String[] codes = context.getResources().getStringArray(R.array.codes);

    // Lengths are not guaranteed equal. Find which is lower
    final int length = Math.min(countries.length, codes.length);

    // The shorter array sets the count. For example, 200 names and 198 codes give 198 items, and
    // the last two names are dropped.
    CountryItem[] countryList = new CountryItem[length];

    for (int i = 0; i < length; i++)
    {
      countryList[i] = new CountryItem(this, countries[i], codes[i]);
    }

    // In US and UK locales the resource order is kept; everywhere else items are sorted by
    // CountryItem's natural order.
    if (!(Locale.US.equals(Locale.getDefault()) || Locale.UK.equals(Locale.getDefault())))
    {
        // Sort the list if not US/UK locale.
        Arrays.sort(countryList);
    }
    ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, countryList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    setAdapter(adapter);
  }
  
}
