#!/usr/bin/env bash
# Stand-in only: makes the HTTPS key of the stand-in account and pay server (stub-server.p12)
# and the trust store that the test JVM is given (stub-trust.p12), in the folder given.
set -e
dir=$1
mkdir -p "$dir"
[ -f "$dir/stub-trust.p12" ] && exit 0
rm -f "$dir/stub-server.p12" "$dir/stub.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
	-dname CN=account.paysdk.example -ext SAN=dns:account.paysdk.example,dns:account.example,dns:account.vendor.example,dns:account.gamevendor.example \
	-keystore "$dir/stub-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$dir/stub-server.p12" -storepass changeit -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" \
	-keystore "$dir/stub-trust.p12" -storetype PKCS12 -storepass changeit
