package kd.tsc.tso.common.constants.offer;

/**
 * Marks the plug-ins of the offer and induction header forms (number, status, applicant, apply
 * time, recruit type, business unit and the application-file link).
 */
public interface OfferHeadInfoConstants {
}
