// Stand-in for the hosted database client (see FirebaseDatabase). DataSnapshot.getValue always
// ignores stored fields that the class lacks.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
