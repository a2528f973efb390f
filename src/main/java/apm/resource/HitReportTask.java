/*
 * Writes one hit record, holding the resource and its line value, to the apm_web offline_resource
 * log, after the same sampling and domain whitelist checks that miss reports use.
 */
package apm.resource;

import offline.resource.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class HitReportTask implements Runnable {

    public HitReportTask(ApmResourceReporter reporter, String resource, String line) {
        this.reporter = reporter;
        this.resource = resource;
        this.line = line;
    }

    final ApmResourceReporter reporter;
    final String resource;
    final String line;

    @Override
    public void run() {
        // isSampled computes the device decision on first use and caches it, so every report gets
        // the same answer.
        if (!reporter.isSampled()) return;
        if (!reporter.isDomainAllowed(resource)) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resource", resource);
            JSONObject hitObject = new JSONObject();
            hitObject.put("line", line);
            jsonObject.put("hit", hitObject);
            Logger2.Holder.getInstance().log("apm_web", "offline_resource", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
