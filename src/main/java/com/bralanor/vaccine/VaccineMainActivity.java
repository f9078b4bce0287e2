/*
 * Declares an activity that adds nothing to NewContainerActivity and inherits all its behaviour.
 */
package com.bralanor.vaccine;

import com.bralanor.home.activity.NewContainerActivity;

public class VaccineMainActivity extends NewContainerActivity {
}
