package im.getsocial.sdk.json.serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks a field that crosses the bridge, with its JSON name; Getson reads and writes only these fields.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    /**
     * The field's JSON name; RUNTIME retention lets Getson find it by reflection.
     */
    String value();
}
