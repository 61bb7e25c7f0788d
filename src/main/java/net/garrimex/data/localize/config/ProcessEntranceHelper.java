/*
 * A process-wide singleton holding one mutable Process, whose template id callers read and
 * overwrite in place.
 */
package net.garrimex.data.localize.config;

/**
 * The help-center process the user entered through, and its template.
 */
public class ProcessEntranceHelper {

    public static final ProcessEntranceHelper INSTANCE = new ProcessEntranceHelper();

    private final Process currentProcess = new Process();

    public Process getCurrentProcess() {
        return currentProcess;
    }

    public static class Process {
        /**
         * Starts as an empty string rather than null, so a read before the first set needs no null
         * check.
         */
        private String templateId = "";

        public String getTemplateId() {
            return templateId;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }
    }
}
