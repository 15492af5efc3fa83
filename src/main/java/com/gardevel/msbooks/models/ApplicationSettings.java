/*
 * Builds the app settings from a server JSON array of name/value pairs and passes them between
 * Android components as a Parcelable. The JSON constructor maps each known setting name onto a
 * field. The Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettings implements Parcelable {
	public String customPaperItemId;
	public String teacherResourcedCategoryImage;
	public String customPastPaperCategoryImage;
	public String appointmentsCategoryImage;
	public String scheduleCategoryImage;
	public String tutionsCategoryImage;
	public String defaultSmsNumbers;
	public String applicationAndroidVersion;
	public String applicationiOSVersion;
	/**
	 * Filled by every sSlider entry, in array order.
	 */
	public ArrayList<String> bannerSliderImages;
	
	
	/**
	 * Expects each element to hold strAppSetting and strAppSettingValue. Names match ignoring
	 * case, so "SSLIDER" counts as sSlider. Unknown names are skipped, and a repeated name keeps
	 * its last value.
	 */
	public ApplicationSettings(JSONArray jsonSettings) {
		try {
			// Created before the loop so the list exists even when parsing stops early or no
			// slider entries arrive.
			bannerSliderImages = new ArrayList<String>();
			for(int i = 0; i < jsonSettings.length(); i++) {
				JSONObject settings = (JSONObject) jsonSettings.get(i);
				String settingName = settings.getString("strAppSetting");
				String settingValue = settings.getString("strAppSettingValue");
				
				if(settingName.equalsIgnoreCase("appCustomPastPaperItemID")) {
					customPaperItemId = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sCategoryHeader")) {
					teacherResourcedCategoryImage = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sCustomPastPaperHeader")) {
					customPastPaperCategoryImage = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sAppointmentHeader")) {
					appointmentsCategoryImage = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sScheduleHeader")) {
					scheduleCategoryImage = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sTuitionHeader")) {
					tutionsCategoryImage = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sDefaultSMSNumber")) {
					defaultSmsNumbers = settingValue;
				}
				else if(settingName.equalsIgnoreCase("appAndroidVersion")) {
					applicationAndroidVersion = settingValue;
				}
				else if(settingName.equalsIgnoreCase("appiOSVersion")) {
					applicationiOSVersion = settingValue;
				}
				else if(settingName.equalsIgnoreCase("sSlider")) {
					bannerSliderImages.add(settingValue);
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(customPaperItemId);
		dest.writeString(teacherResourcedCategoryImage);
		dest.writeString(customPastPaperCategoryImage);
		dest.writeString(appointmentsCategoryImage);
		dest.writeString(scheduleCategoryImage);
		dest.writeString(tutionsCategoryImage);
		dest.writeString(defaultSmsNumbers);
		dest.writeString(applicationAndroidVersion);
		dest.writeString(applicationiOSVersion);
		dest.writeList(bannerSliderImages);
	}
	
	public static final Parcelable.Creator<ApplicationSettings> CREATOR = new Parcelable.Creator<ApplicationSettings>() {

		@Override
		public ApplicationSettings createFromParcel(Parcel source) {
			return new ApplicationSettings(source);
		}

		@Override
		public ApplicationSettings[] newArray(int size) {
			return new ApplicationSettings[size];
		}
	};
	
	@SuppressWarnings("unchecked")
	private ApplicationSettings(Parcel source) {
		customPaperItemId = source.readString();
		teacherResourcedCategoryImage = source.readString();
		customPastPaperCategoryImage = source.readString();
		appointmentsCategoryImage = source.readString();
		scheduleCategoryImage = source.readString();
		tutionsCategoryImage = source.readString();
		defaultSmsNumbers = source.readString();
		applicationAndroidVersion = source.readString();
		applicationiOSVersion = source.readString();
		// readArrayList returns an untyped list, hence the unchecked cast. The String class loader
		// is enough because writeToParcel stored only strings.
		bannerSliderImages = (ArrayList<String>) source.readArrayList(String.class.getClassLoader());
	}
}
