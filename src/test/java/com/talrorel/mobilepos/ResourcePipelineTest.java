package com.talrorel.mobilepos;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
  @Test public void manifestAndResourcesReachRobolectric() throws Exception {
    assertEquals("4.2.3", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.talrorel.mobilepos",0).versionName);
    assertTrue(RuntimeEnvironment.getApplication().getString(R.string.serviceURL).startsWith("http://localhost"));
  }
}
