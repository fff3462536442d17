// Stand-in for the host's source of ids for new shared objects.
package com.tc.object.idprovider.api;

import com.tc.object.ObjectID;

public interface ObjectIDProvider {

  ObjectID next(Object pojo);
}
