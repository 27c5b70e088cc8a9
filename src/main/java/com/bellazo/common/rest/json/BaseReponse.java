/*
 * Empty base class that marks a type as a REST response.
 */
package com.bellazo.common.rest.json;

public class BaseReponse implements IRestReponse {
}
