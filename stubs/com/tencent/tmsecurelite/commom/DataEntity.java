// Stand-in for the outside security app's lite SDK (tmsecurelite): one result record, a JSON object.
package com.tencent.tmsecurelite.commom;

import org.json.JSONObject;

public class DataEntity extends JSONObject {
}
