/*
 * Retrofit API that fetches the list of app records for one namespace, using a GET on the fetch
 * path that has the namespace in it.
 */
package eu.syrario.ringtone.randomizer.repository;

import eu.syrario.ringtone.randomizer.model.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApplicationProvider {

    @GET("/apps/{namespace}/fetch")
    Call<List<AppModel>> getApplications(@Path("namespace") String namespace);
}
