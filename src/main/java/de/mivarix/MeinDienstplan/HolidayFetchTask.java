package de.mivarix.MeinDienstplan;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.roster.HolidayReader;
import app.roster.RosterDatabase;
import app.roster.ShiftSlot;

/**
 * @brief	Fetches holidays from the given URLs and updates the database.
 */
public class HolidayFetchTask extends AsyncTask
	{
	/**
	 * @brief	Constructor.
	 * @param[in]	ctx	the context
	 * @param[in]	main	the calling activity
	 */
	public HolidayFetchTask(final Context ctx, final MainActivity main)
		{
		this.context = ctx;
		this.activity = main;
		}

	/**
	 * @brief	Initializes and launches an HTTPS connection for downloading the list
	 * of holidays.
	 * @param[in]	strings	expect a String array with the URL
	 * @return the HolidayReader object created
	 */
	protected HolidayReader fetchHolidays(final String... strings)
		{
		URL url = null;
		InputStream is = null;
		HttpsURLConnection urlConnection = null;
		// 95000 ms, so up to 95 s each for connecting and for reading.
		final int timeOut = 95000;

		// URLs are fetched in order; a failure is logged and the loop goes on with the next one.
		for (final String furl : strings)
			{
			try
				{
				url = new URL(furl);
				urlConnection = (HttpsURLConnection)url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(timeOut);
				urlConnection.setConnectTimeout(timeOut);
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("X-Environment", "android");
				try
					{
					is = urlConnection.getInputStream();
					// Each opened connection replaces result, so the reader of the last URL that
					// opened is returned, or null if none did.
					this.result = new HolidayReader();
					final List<ShiftSlot> holidayList = this.result.readHolidays(is);
					RosterDatabase database = null;
					// The context is preferred; with neither set, the list is read but nothing is
					// stored.
					if (this.context != null)
						database = new RosterDatabase(this.context);
					else
						{
						if (this.activity != null)
							database = new RosterDatabase(this.activity);
						}
					if (database != null)
						{
						for (int entry = 0; entry < holidayList.size(); ++entry)
							{
							final int id = database.getHolidayId(holidayList.get(entry));
							// An id of 0 means no stored match, so a holiday already stored is
							// updated rather than inserted again.
							if (id != 0)
								database.updateHoliday(id, holidayList.get(entry));
							else
								database.insertHoliday(holidayList.get(entry));
							}
						database.close();
						}
					}
				finally
					{
					// Runs even when reading or storing throws.
					urlConnection.disconnect();
					}
				}
			catch (final MalformedURLException muex)
				{
				Log.e("MeinDienstplan", "Ferien Error1: " + muex.getMessage());
				muex.printStackTrace();
				}
			catch (final IOException ioex)
				{
				Log.e("MeinDienstplan", "Ferien Error2: " + ioex.getMessage());
				ioex.printStackTrace();
				}
			}
		return this.result;
		}

	/**
	 * @brief	Base URL of the holiday service: the system property holiday.base.url, else the
	 * host the caller names.
	 * @param[in]	host	the default, e.g. "https://www.example"
	 * @return the base URL without a trailing slash
	 */
	public static String baseUrl(final String host)
		{
		return System.getProperty("holiday.base.url", host);
		}

	/**
	 * @brief	Delivers the resulting HolidayReader object.
	 * @param[in]	result	the resulting object after reading holidays
	 */
	protected void deliverResult(final HolidayReader result)
		{
		super.onPostExecute(result);
		}

	@Override
	protected Object doInBackground(final Object[] params)
		{
		// execute() hands an Object[] (empty with no arguments), so its elements are copied into a
		// String[].
		return fetchHolidays(java.util.Arrays.copyOf(params, params.length, String[].class));
		}

	@Override
	protected void onPostExecute(final Object result)
		{
		deliverResult((HolidayReader)result);
		}

	private Context context;
	private MainActivity activity;
	private HolidayReader result = null;
	}
