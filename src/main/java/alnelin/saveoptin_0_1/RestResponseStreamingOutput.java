package alnelin.saveoptin_0_1;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/*
 * This will be used when the stream variable is used. This allows "streaming" large responses without the need
 * of holding a whole output string in memory to build it and send it in only one pass.
 */
class RestResponseStreamingOutput implements StreamingOutput {
    final SaveOptin.RestServiceProviderImpl4TalendJob provider;
    private final Map request;

    RestResponseStreamingOutput(SaveOptin.RestServiceProviderImpl4TalendJob provider, Map request) {
        this.provider = provider;
        this.request = request;
    }


    public void write(OutputStream output) {
        Map<String, Object> globalMap = new HashMap(); // this way the normal job looping code can run

        try{
            // The job loop reads the stream and request under these keys, so the names must match.
            globalMap.put("restResponseStream", output);
            globalMap.put("restRequest", this.request);

            provider.populateRequestWithJobContext(globalMap, provider.job);

            provider.job.tRESTRequest_1_LoopProcess(globalMap);

            // this will be used to send closing elements, like a closing body and html tags
            if (globalMap.containsKey("restResponseWrappingClosure")) {
                // Encoded with the platform default charset.
                output.write(((String) globalMap.get("restResponseWrappingClosure")).getBytes());
            }

        }catch(Throwable ex){

            ex.printStackTrace();
            // Any Throwable, Errors included, becomes a 500 response with the cause attached.
            throw new WebApplicationException(ex, Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        }finally{
            // Runs on success and failure alike, so connections passed in through the map are
            // closed even when the loop throws.
            provider.closePassedDataSourceConnections(globalMap);
        }
    }
}
