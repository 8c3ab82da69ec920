package obvetra.application.evvolin.backend.model;

/**
 * Hospital visit details, kept as JSON in DailyRecordItem.getHospitalDetails().
 */
public class OptionHospital {
    private String[] medications;

    /**
     * Medicine codes, see MedicineHelper.
     */
    public String[] getMedications() {
        return medications;
    }
}
