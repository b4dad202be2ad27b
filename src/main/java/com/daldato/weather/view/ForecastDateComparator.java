/*
 * Comparator that orders DayForecast objects by their dash-separated date, earliest first, for
 * sorting forecast lists.
 */
package com.daldato.weather.view;

import com.daldato.weather.model.DayForecast;

import java.util.Comparator;

final class ForecastDateComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		return compareByDate((DayForecast) object1,
				(DayForecast) object2);
	}

	// compares the three dash-separated date fields in order, earliest first
	public int compareByDate(DayForecast forecast1,
			DayForecast forecast2) {
		// The result starts at 1 and stays there whenever a field of the first date is larger.
		// Each field is compared as an integer, so "1-2-9" sorts before "1-2-10". A date with
		// fewer than three fields or a non-numeric field throws instead.
		int result = 1;
		String[] dateParts1 = forecast1.date.split("-");
		String[] dateParts2 = forecast2.date.split("-");
		if (Integer.valueOf(dateParts1[0]).intValue() <= Integer
				.valueOf(dateParts2[0]).intValue()) {
			if (Integer.valueOf(dateParts1[0]).intValue() < Integer
					.valueOf(dateParts2[0]).intValue()) {
				result = -1;
			} else if (Integer.valueOf(dateParts1[1]).intValue() <= Integer
					.valueOf(dateParts2[1]).intValue()) {
				if (Integer.valueOf(dateParts1[1]).intValue() < Integer
						.valueOf(dateParts2[1]).intValue()) {
					result = -1;
				} else if (Integer.valueOf(dateParts1[2]).intValue() <= Integer
						.valueOf(dateParts2[2]).intValue()) {
					result = Integer.valueOf(dateParts1[2]).intValue() < Integer
							.valueOf(dateParts2[2]).intValue() ? -1 : 0;
				}
			}
		}
		return result;
	}
}
