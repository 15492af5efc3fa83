/*
 * Reuses TeacherAppointment's JSON parsing unchanged under its own type, adding no fields or
 * methods.
 */
package com.gardevel.msbooks.models;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentAppointment extends TeacherAppointment {

    public StudentAppointment(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

}
