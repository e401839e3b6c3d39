/*
 * Holds the service base address and the code-to-label tables. getServerUrl reads the
 * docvilla.server system property and falls back to a local address. The doctor and patient URLs
 * append a path segment straight onto it, so the base must end in a slash. The lists and maps are
 * filled once, at class load, and are public and mutable.
 */
package app.api;

import com.velrilin.docvilla.common.models.KeyValueObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Service addresses and the fixed lists the screens translate codes with. The services live under
 * the "docvilla.server" setting, which defaults to this machine.
 */
public class ApiConstants {
    public static final String unexpectedErrorMessage = "An unexpected error occurred. Please try again later.";

    /**
     * Keys are the strings "1" to "5", in list order.
     */
    public static final ArrayList<KeyValueObject> relationships = new ArrayList<>(Arrays.asList(
            new KeyValueObject("1", "Self"),
            new KeyValueObject("2", "Spouse"),
            new KeyValueObject("3", "Child"),
            new KeyValueObject("4", "Parent"),
            new KeyValueObject("5", "Other")));

    /**
     * Keys are the strings "1" to "6", one per entry in list order.
     */
    public static final ArrayList<KeyValueObject> skinTypes = new ArrayList<>(Arrays.asList(
            new KeyValueObject("1", "Type I - always burns, never tans"),
            new KeyValueObject("2", "Type II - usually burns, tans minimally"),
            new KeyValueObject("3", "Type III - sometimes burns, tans uniformly"),
            new KeyValueObject("4", "Type IV - burns minimally, always tans"),
            new KeyValueObject("5", "Type V - very rarely burns, tans profusely"),
            new KeyValueObject("6", "Type VI - never burns")));

    /**
     * HashMap keeps no insertion order, so iterating genders or ethnicities gives no fixed order.
     */
    public static final Map<String, String> genders = new HashMap<>();
    public static final Map<String, String> ethnicities = new HashMap<>();

    static {
        genders.put("m", "Male");
        genders.put("f", "Female");
        genders.put("o", "Other");

        ethnicities.put("a", "Asian");
        ethnicities.put("b", "Black or African American");
        ethnicities.put("h", "Hispanic or Latino");
        ethnicities.put("w", "White");
        // This key has two letters, "oe", unlike the other single-letter keys; lookups must use it
        // exactly.
        ethnicities.put("oe", "Other");
    }

    private static String getServerUrl() {
        return System.getProperty("docvilla.server", "http://localhost:8089/");
    }

    public static String getDoctorServiceUrl() {
        return getServerUrl() + "doctor/";
    }

    public static String getPatientServiceUrl() {
        return getServerUrl() + "patient/";
    }

    /**
     * Only 1 and 2 have their own names. Every other value, including 0 and negatives, gives
     * "Staff".
     */
    public static String getRoleName(int role) {
        switch (role) {
            case 1: return "Doctor";
            case 2: return "Administrator";
            default: return "Staff";
        }
    }
}
