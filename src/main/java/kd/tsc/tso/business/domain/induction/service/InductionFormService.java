/*
 * Candidate data for the induction form, read from the candidate's application file.
 */
package kd.tsc.tso.business.domain.induction.service;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

public class InductionFormService {

    /**
     * The candidate's age: the resume's age, else the full years since the birthday of the
     * resume or the file; 0 when the file or both are missing.
     */
    public int getCandidateAge(long appfileId) {
        DynamicObject appfile = appfileId == 0L ? null : AppFileHelper.queryOne(appfileId);
        if (appfile == null) {
            return 0;
        }
        int age = appfile.getInt("appres.age");
        if (age > 0) {
            return age;
        }
        Date birthday = appfile.getDate("appres.birthday");
        if (birthday == null) {
            birthday = appfile.getDate("birthday");
        }
        if (birthday == null) {
            return 0;
        }
        LocalDate born = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return Math.max(0, Period.between(born, LocalDate.now()).getYears());
    }

    public enum Singleton {
        INSTANCE;

        private final InductionFormService instance = new InductionFormService();

        public InductionFormService getInstance() {
            return instance;
        }
    }
}
