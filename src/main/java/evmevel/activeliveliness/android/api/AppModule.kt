package evmevel.activeliveliness.android.api

class AppModule {
    /*
    * Returns the lazily created ApiInterface service
    * */

    companion object {

        val instance:ApiInterface
            get(){
                // Built once and cached; later baseUrl changes do not reach this instance. Not
                // synchronized.
                if (apiInterface == null) {
                    // initialize the retrofit object
                    apiInterface = provideRetrofit(BASE_URL).create(ApiInterface::class.java)
                }
                return apiInterface!!
            }
        private  var apiInterface:ApiInterface? = null
    }
}
