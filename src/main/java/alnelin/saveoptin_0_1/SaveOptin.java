/*
 * Accepts email opt-ins over HTTP and stores them in a local H2 database. main serves the nested
 * resource at /optin, and a POST wraps the form's email in a one-entry map for a streaming
 * response. The other methods share state through a globalMap: populateRequestWithJobContext puts
 * an open connection under "connection", tRESTRequest_1_LoopProcess uses it, and
 * closePassedDataSourceConnections closes it.
 */
package alnelin.saveoptin_0_1;

import java.io.OutputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Map;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class SaveOptin {
    /**
     * H2's INIT clause runs the create statement on every connection, so the table exists before
     * the first insert.
     */
    String url = "jdbc:h2:./optin;INIT=create table if not exists optin(email varchar not null)";

    void tRESTRequest_1_LoopProcess(Map<String, Object> globalMap) throws Exception {
        String email = (String) ((Map) globalMap.get("restRequest")).get("email");
        // This needs "connection" to be set already, as populateRequestWithJobContext does.
        PreparedStatement statement = ((Connection) globalMap.get("connection")).prepareStatement("insert into optin values (?)");
        statement.setString(1, email);
        // A null email breaks the column's not null rule, so this throws before any body is
        // written.
        statement.executeUpdate();
        ((OutputStream) globalMap.get("restResponseStream")).write(("{\"email\":\"" + email + "\"").getBytes());
        // The JSON object is left open here, and its closing brace is stored for the code that
        // finishes the response.
        globalMap.put("restResponseWrappingClosure", "}");
    }

    public static void main(String[] args) {
        JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:8088/"), new ResourceConfig(RestServiceProviderImpl4TalendJob.class));
    }

    @Path("/optin")
    public static class RestServiceProviderImpl4TalendJob {
        SaveOptin job = new SaveOptin();

        @POST
        public Response saveOptin(@FormParam("email") String email) {
            return Response.ok(new RestResponseStreamingOutput(this, Collections.singletonMap("email", email))).build();
        }

        void populateRequestWithJobContext(Map<String, Object> globalMap, SaveOptin job) throws Exception {
            globalMap.put("connection", DriverManager.getConnection(job.url));
        }

        /**
         * Any close failure is swallowed, so cleanup does not throw.
         */
        void closePassedDataSourceConnections(Map<String, Object> globalMap) {
            try {
                ((Connection) globalMap.get("connection")).close();
            } catch (Exception e) {
            }
        }
    }
}
