/*
 * Backs a custom trip request form in which the user types destination, dates, party size, budget
 * and contact details, and toggles eight service options. The view is inflated only once and then
 * cached in a field; later onCreateView calls detach that cached view from its old parent and
 * return it. Tapping the departure date field opens a date picker, which writes the chosen day
 * both as display text and as a Date. Tapping each service label flips its matching Boolean flag.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovel.traveller.R;

import java.util.Calendar;
import java.util.Date;

public class PersonalTailorFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Both are captured in onCreate, so setStartDateClickListener relies on onCreate having run,
	 * since it builds the dialog on mContext.
	 */
	Activity mActivity;
	Context mContext;
	View view;
	EditText destinationEdt, placeOfDepartureEdt, departureDateEdt,
			playDaysEdt, adultNumEdt, childrenNumEdt, budgetEdt,
			otherNeddsEdt, nameEdt, phonenumEdt, emaolEdt, weixinEdt;
	/**
	 * Stays null until the user confirms a date in the picker, and is replaced each time another
	 * date is chosen.
	 */
	Date departureDate;
	TextView guideTxt, carTxt, hotelTxt, routeDesignTxt, planeTicketTxt,
			visaTxt, admissionTicketTxt, haveMealTxt;

	/**
	 * One flag per service label, all starting false; onClick is their only writer.
	 */
	Boolean needGuide = false, needCar = false, needHotel = false,
			needRouteDesign = false, needPlaneTicket = false,
			needVisa = false, needAdmissionTicket = false,
			needHaveMeal = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = getContext();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// reuse the already inflated view, detaching it from its old parent first
		if (view != null) {
			// A view can belong to only one parent, so the cached view must be removed from its
			// previous container before the fragment framework attaches it again, or the attach
			// throws an IllegalStateException.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Passes false so that the inflater does not attach the view itself; the fragment
			// framework adds the returned view to the container.
			view = inflater.inflate(R.layout.personal_tailor_fragment,
					container, false);
			// Runs only on first inflation, so the field lookups and listener registration happen
			// once for the fragment's lifetime.
			initView(inflater);
		}
		return view;
	}

	private void initView(LayoutInflater inflater) {
		destinationEdt = (EditText) view
				.findViewById(R.id.personal_tailor_destination);
		placeOfDepartureEdt = (EditText) view
				.findViewById(R.id.personal_tailor_place_of_departure);
		departureDateEdt = (EditText) view
				.findViewById(R.id.personal_tailor_departure_date);
		playDaysEdt = (EditText) view
				.findViewById(R.id.personal_tailor_play_days);

		adultNumEdt = (EditText) view
				.findViewById(R.id.personal_tailor_number_of_trips_adult);
		childrenNumEdt = (EditText) view
				.findViewById(R.id.personal_tailor_number_of_trips_children);
		budgetEdt = (EditText) view
				.findViewById(R.id.personal_tailor_per_capita_budget);
		guideTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_guide);
		carTxt = (TextView) view.findViewById(R.id.personal_tailor_need_car);
		hotelTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_hotel);
		routeDesignTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_design_route);
		planeTicketTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_plane_ticket);
		visaTxt = (TextView) view.findViewById(R.id.personal_tailor_need_visa);
		admissionTicketTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_admission_ticket);
		haveMealTxt = (TextView) view
				.findViewById(R.id.personal_tailor_need_have_meals);
		otherNeddsEdt = (EditText) view
				.findViewById(R.id.personal_tailor_other_needs);
		nameEdt = (EditText) view.findViewById(R.id.personal_tailor_name);
		phonenumEdt = (EditText) view
				.findViewById(R.id.personal_tailor_phonenum);
		emaolEdt = (EditText) view.findViewById(R.id.personal_tailor_email);
		weixinEdt = (EditText) view.findViewById(R.id.personal_tailor_weixin);
		// Only the date field and the eight service labels respond to clicks; the remaining
		// EditTexts are plain text input.
		departureDateEdt.setOnClickListener(this);
		guideTxt.setOnClickListener(this);
		carTxt.setOnClickListener(this);
		hotelTxt.setOnClickListener(this);
		routeDesignTxt.setOnClickListener(this);
		planeTicketTxt.setOnClickListener(this);
		visaTxt.setOnClickListener(this);
		admissionTicketTxt.setOnClickListener(this);
		haveMealTxt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each service case inverts its flag. For example, a first tap on the guide label sets
		// needGuide to true, and a second tap sets it back to false.
		switch (v.getId()) {

		case R.id.personal_tailor_departure_date:
			setStartDateClickListener();
			break;
		case R.id.personal_tailor_need_guide:
			if (needGuide) {
				needGuide = false;
			} else {
				needGuide = true;
			}
			break;
		case R.id.personal_tailor_need_car:
			if (needCar) {
				needCar = false;
			} else {
				needCar = true;
			}
			break;
		case R.id.personal_tailor_need_hotel:
			if (needHotel) {
				needHotel = false;
			} else {
				needHotel = true;
			}
			break;
		case R.id.personal_tailor_need_design_route:
			if (needRouteDesign) {
				needRouteDesign = false;
			} else {
				needRouteDesign = true;
			}
			break;
		case R.id.personal_tailor_need_plane_ticket:
			if (needPlaneTicket) {
				needPlaneTicket = false;
			} else {
				needPlaneTicket = true;
			}
			break;
		case R.id.personal_tailor_need_visa:
			if (needVisa) {
				needVisa = false;
			} else {
				needVisa = true;
			}
			break;
		case R.id.personal_tailor_need_admission_ticket:
			if (needAdmissionTicket) {
				needAdmissionTicket = false;
			} else {
				needAdmissionTicket = true;
			}
			break;
		case R.id.personal_tailor_need_have_meals:
			if (needHaveMeal) {
				needHaveMeal = false;
			} else {
				needHaveMeal = true;
			}
			break;

		}
	}

	void setStartDateClickListener() {
		// Seeds the picker with today's year, month and day as its initial selection.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int y, int m, int dd) {
						// DatePicker months are zero-based, so m + 1 is shown; picking the first
						// month with day 9 displays the year followed by 1月9日.
						departureDateEdt.setText(y + "年" + (m + 1)
								+ "月" + dd + "日");

						// Because c starts from the current instant and only year, month and day
						// are overwritten, departureDate keeps the hour, minute and second of the
						// moment the date was confirmed.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, y);
						c.set(Calendar.MONTH, m);
						c.set(Calendar.DAY_OF_MONTH, dd);
						departureDate = c.getTime();

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The dialog does not block; the chosen date arrives later through onDateSet, and closing
		// the dialog without confirming leaves the field and departureDate unchanged.
		dlg.show();
	}

}
