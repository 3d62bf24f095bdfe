#!/usr/bin/env bash
# Runs the war in a real Apache Tomcat 9 as one named node; nodes of this machine share one database.
#   bin/node.sh start NAME HTTP_PORT JMX_PORT [tomcat|weblogic|websphere]
#   bin/node.sh stop NAME
# JMX_USER and JMX_PASSWORD set the JMX agent's user of a tomcat node (default admin / admin).
# A weblogic node takes LISTEN_ADDRESS (default none), CLUSTER (default Cluster1; empty: no cluster),
# ADMIN_USER and ADMIN_PASSWORD (default weblogic / welcome1). A websphere node takes CELL and NODE
# (default cell01 / node01) and CELL_PROCESSES, the host:port of each process's RMI connector.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
TOMCAT_VERSION=9.0.98
CATALINA_HOME=$ROOT/target/apache-tomcat-$TOMCAT_VERSION
DB_URL="jdbc:h2:$ROOT/target/db/management;AUTO_SERVER=TRUE"
STUBS_JAR=$ROOT/stubs/target/management-stubs-1.0.jar

usage() {
	echo "usage: $0 start NAME HTTP_PORT JMX_PORT [tomcat|weblogic|websphere] | stop NAME" >&2
	exit 2
}

# The war, and Tomcat from Maven Central, unpacked once under target/
prepare() {
	if [ ! -f target/management.war ] || [ ! -f "$STUBS_JAR" ]; then
		mvn -q -B -f stubs/pom.xml install && mvn -q -B package -DskipTests
	fi
	if [ ! -d "$CATALINA_HOME" ]; then
		mvn -q -B dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:zip -DoutputDirectory=target
		unzip -q target/tomcat-$TOMCAT_VERSION.zip -d target
		chmod +x "$CATALINA_HOME"/bin/*.sh
	fi
}

start() {
	local name=$1 http_port=$2 jmx_port=$3 type=${4:-tomcat}
	local base=$ROOT/target/nodes/$name
	case $type in tomcat|weblogic|websphere) ;; *) usage ;; esac
	if [ -f "$base/tomcat.pid" ] && kill -0 "$(cat "$base/tomcat.pid")" 2>/dev/null; then
		echo "node $name is already running" >&2
		exit 1
	fi
	prepare
	rm -rf "$base"
	mkdir -p "$base"/conf "$base"/lib "$base"/logs "$base"/temp "$base"/webapps "$base"/work "$ROOT/target/db"
	cp "$CATALINA_HOME"/conf/catalina.properties "$CATALINA_HOME"/conf/context.xml \
		"$CATALINA_HOME"/conf/logging.properties "$CATALINA_HOME"/conf/web.xml "$base/conf/"
	cp target/management.war "$base/webapps/"
	local shutdown_port
	shutdown_port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
	cat > "$base/conf/server.xml" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<Server port="$shutdown_port" shutdown="SHUTDOWN">
	<Service name="Catalina">
		<Connector port="$http_port" protocol="HTTP/1.1" connectionTimeout="20000"/>
		<Engine name="Catalina" defaultHost="localhost">
			<Host name="localhost" appBase="webapps" unpackWARs="true" autoDeploy="false"/>
		</Engine>
	</Service>
</Server>
EOF
	# Tomcat sets these as system properties; jvmRoute is read by the Engine.
	cat >> "$base/conf/catalina.properties" <<EOF
jvmRoute=$name
management.server.type=$type
management.http.port=$http_port
management.db.url=$DB_URL
EOF
	local opts=""
	if [ "$type" = weblogic ]; then
		# The WebLogic stand-in: this server at the listen port JMX_PORT, in the cluster CLUSTER (empty: none)
		cp "$STUBS_JAR" "$base/lib/"
		cat >> "$base/conf/catalina.properties" <<EOF
weblogic.Name=$name
weblogic.ListenPort=$jmx_port
weblogic.ListenAddress=${LISTEN_ADDRESS:-}
weblogic.Cluster=${CLUSTER-Cluster1}
weblogic.management.username=${ADMIN_USER:-weblogic}
weblogic.management.password=${ADMIN_PASSWORD:-welcome1}
EOF
	fi
	if [ "$type" = websphere ]; then
		# The WebSphere stand-in: this process's RMI connector at JMX_PORT; the deployment manager reaches
		# the cell's processes CELL_PROCESSES (host:port,...; default none: no deployment manager)
		cp "$STUBS_JAR" "$base/lib/"
		cat >> "$base/conf/catalina.properties" <<EOF
websphere.cell=${CELL:-cell01}
websphere.node=${NODE:-node01}
websphere.process=$name
websphere.rmiConnector.port=$jmx_port
websphere.cell.processes=${CELL_PROCESSES:-}
java.naming.factory.initial=com.ibm.websphere.naming.NameServiceContextFactory
EOF
	fi
	if [ "$type" = tomcat ]; then
		# The JVM's JMX agent configuration, also read by the code from the classpath (lib/)
		cat > "$base/lib/management.properties" <<EOF
com.sun.management.jmxremote.port=$jmx_port
com.sun.management.jmxremote.rmi.port=$jmx_port
com.sun.management.jmxremote.authenticate=true
com.sun.management.jmxremote.ssl=false
com.sun.management.jmxremote.password.file=$base/lib/jmxremote.password
com.sun.management.jmxremote.access.file=$base/lib/jmxremote.access
com.sun.management.jmxremote.password.toHashes=false
EOF
		# The agent's user, and the credentials the cluster discovery logs in with
		cat > "$base/lib/jmxremote.password" <<EOF
${JMX_USER:-admin} ${JMX_PASSWORD:-admin}
username ${JMX_USER:-admin}
password ${JMX_PASSWORD:-admin}
encrypted false
EOF
		chmod 600 "$base/lib/jmxremote.password"
		echo "${JMX_USER:-admin} readwrite" > "$base/lib/jmxremote.access"
		opts="-Dcom.sun.management.config.file=$base/lib/management.properties"
		# The agent runs remote calls with the system class loader: it too must find management.properties.
		mkdir -p "$base/bin"
		echo "CLASSPATH=\"$base/lib\"" > "$base/bin/setenv.sh"
	fi
	# -nonaming: the web application uses no JNDI resources, and Tomcat's naming factory, set for the
	# whole JVM, cannot be loaded in the agent's threads, where discovery's JMX connectors look up stubs.
	(cd "$base" && CATALINA_BASE="$base" CATALINA_PID="$base/tomcat.pid" CATALINA_OPTS="$opts" \
		"$CATALINA_HOME/bin/catalina.sh" start -nonaming > /dev/null)
	for _ in $(seq 120); do
		if grep -q "Server startup in" "$base/logs/catalina.out" 2>/dev/null; then
			echo "node $name started as $type: http $http_port, jmx $jmx_port, pid $(cat "$base/tomcat.pid")"
			echo "log: $base/logs/catalina.out"
			return
		fi
		kill -0 "$(cat "$base/tomcat.pid")" 2>/dev/null || break
		sleep 1
	done
	echo "node $name did not start; see $base/logs/catalina.out" >&2
	exit 1
}

# Stops the node through its shutdown port, so the web application unregisters; after 30 s, by its pid.
stop() {
	local base=$ROOT/target/nodes/$1
	[ -f "$base/tomcat.pid" ] || { echo "node $1 is not running" >&2; exit 1; }
	CATALINA_BASE="$base" CATALINA_PID="$base/tomcat.pid" "$CATALINA_HOME/bin/catalina.sh" stop 30 -force > /dev/null 2>&1 || true
	rm -f "$base/tomcat.pid"
	echo "node $1 stopped"
}

case ${1:-} in
	start) [ $# -ge 4 ] || usage; start "$2" "$3" "$4" "${5:-tomcat}" ;;
	stop) [ $# -eq 2 ] || usage; stop "$2" ;;
	*) usage ;;
esac
