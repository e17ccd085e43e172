/*
 * Tests the POST handler without starting a server, by writing its streaming entity into memory. A
 * valid email should yield a closed JSON object, and a null email should fail with status 500.
 */
package alnelin.saveoptin_0_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

import org.junit.Test;

public class SaveOptinTest {
    SaveOptin.RestServiceProviderImpl4TalendJob provider = new SaveOptin.RestServiceProviderImpl4TalendJob();

    @Test
    public void savesOptinAndAnswers500WithoutEmail() throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ((StreamingOutput) provider.saveOptin("a@b.c").getEntity()).write(output);
        assertEquals("{\"email\":\"a@b.c\"}", output.toString());
        // The same stream is reused, and its content is not checked after the failing call.
        assertEquals(500, assertThrows(WebApplicationException.class,
                () -> ((StreamingOutput) provider.saveOptin(null).getEntity()).write(output)).getResponse().getStatus());
    }
}
